package basic.modules

import adf.Adf
import qbf.{Neg, Imp, And}

class LessOrEqual3(
  adf: Adf,
  priming1: Int,
  priming2: Int
) extends BasicModule(adf) {

  /**
    * @return An encoding that is satisfiable iff every statement that is in (out)
    *         in the interpretation grounding priming1 has an acceptance condition
    *         that is true (false) under the interpretation grounding priming2.
    */
  override def encoding = makeConjunction { s =>
    // The acceptance condition is renamed to its priming2 copy; a statement undecided under
    // priming1 leaves it unconstrained.
    val implication1 = Imp(
      s.rename(prime(priming1) andThen toPositive _ andThen bracket),
      adf.acceptanceCondition(s).rename(prime(priming2) andThen bracket)
    )
    val implication2 = Imp(
      s.rename(prime(priming1) andThen toNegative _ andThen bracket),
      Neg(adf.acceptanceCondition(s).rename(prime(priming2) andThen bracket))
    )
    And(implication1, implication2)
  }
}
