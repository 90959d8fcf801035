package basic.modules

import adf.Adf
import qbf.{Neg, Imp, And, Variable}

class LessOrEqual3UnderCanonicalInterpretation(
  adf: Adf,
  priming: Int,
  numbersForStatements: Map[Variable, Int]
) extends BasicModule(adf) {

  /**
    * @return An encoding that is satisfiable iff every statement that is in (out)
    *         in the interpretation grounding priming has an acceptance condition
    *         that is true (false) under its canonical interpretation, with
    *         statements referred to by their numbers.
    */
  override def encoding = makeConjunction { s =>

    val sAsInt = Variable(numbersForStatements(s).toString)

    // Each atom of the condition is replaced by its number and then combined with s's number by
    // pair before priming, so each statement reads its condition over its own pair variables.
    // Every atom must be a key of numbersForStatements.
    val implication1 = Imp(
      sAsInt.rename(prime(priming) andThen toPositive _ andThen bracket),
      adf.acceptanceCondition(s).rename(
        ((name: String) => numbersForStatements(Variable(name)).toString) andThen
        pair(sAsInt)              andThen
        prime(priming)            andThen
        bracket
      )
    )
    val implication2 = Imp(
      sAsInt.rename(prime(priming) andThen toNegative _ andThen bracket),
      Neg(adf.acceptanceCondition(s).rename(
          ((name: String) => numbersForStatements(Variable(name)).toString) andThen
          pair(sAsInt)              andThen
          prime(priming)            andThen
          bracket
        )
      )
    )
    And(implication1, implication2)
  }
}
