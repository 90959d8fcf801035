/*
 * Constrains, for every statement s, the pair variable of s and stmnt at the given priming, with
 * each statement renamed to its number from numbersForStatements. makeConjunction joins one clause
 * per statement. The pair copies s when s's positive or negative variable holds. Otherwise it is
 * fixed by stmnt's positive or negative variable together with the attacks and supports variables
 * of s towards stmnt.
 */
package basic.modules

import adf.Adf
import qbf.{And, Imp, Neg, Variable}

/**
  * Encodes the canonical interpretation for stmnt: the pair variable of each
  * statement s and stmnt follows the value of s where s is decided, and
  * otherwise depends on whether s attacks or supports stmnt.
  */
class CanonicalInterpretationForStatement(
  adf: Adf,
  priming: Int,
  numbersForStatements: Map[Variable, Int],
  stmnt: Variable
) extends BasicModule(adf) {

  override def encoding = {

    // Map lookup: a stmnt missing from numbersForStatements throws NoSuchElementException.
    val stmntAsInt = Variable(numbersForStatements(stmnt).toString)

    makeConjunction { (s: Variable) =>

      val sAsInt = Variable(numbersForStatements(s).toString)
      // The same pair name is reused in every implication below, so all of them constrain one
      // variable.
      val s4stmnt = pair(sAsInt, stmntAsInt)

      val implication1 = Imp(
        sAsInt.rename(prime(priming) andThen toPositive _ andThen bracket),
        s4stmnt.rename(prime(priming) andThen bracket)
      )
      val implication2 = Imp(
        sAsInt.rename(prime(priming) andThen toNegative _ andThen bracket),
        Neg(s4stmnt.rename(prime(priming) andThen bracket))
      )

      val implication3 = Imp(
        And(
          stmntAsInt.rename(prime(priming) andThen toPositive _ andThen bracket),
          attacks(sAsInt, stmntAsInt).rename(prime(priming) andThen bracket)
        ),
        s4stmnt.rename(prime(priming) andThen bracket)
      )

      val implication4 = Imp(
        And(
          stmntAsInt.rename(prime(priming) andThen toNegative _ andThen bracket),
          attacks(sAsInt, stmntAsInt).rename(prime(priming) andThen bracket)
        ),
        Neg(s4stmnt.rename(prime(priming) andThen bracket))
      )

      val implication5 = Imp(
        And(
          stmntAsInt.rename(prime(priming) andThen toPositive _ andThen bracket),
          supports(sAsInt, stmntAsInt).rename(prime(priming) andThen bracket)
        ),
        Neg(s4stmnt.rename(prime(priming) andThen bracket))
      )

      val implication6 = Imp(
        And(
          stmntAsInt.rename(prime(priming) andThen toNegative _ andThen bracket),
          supports(sAsInt, stmntAsInt).rename(prime(priming) andThen bracket)
        ),
        s4stmnt.rename(prime(priming) andThen bracket)
      )

      // The guard makes implications 3 to 6 apply only when neither of s's variables holds. For
      // example, with s neither positive nor negative, stmnt negative and supports true,
      // implication6 sets the pair true. If attacks and supports both hold with stmnt positive,
      // implications 3 and 5 clash and the clause is unsatisfiable.
      val implication7 = Imp(
        And (
          Neg(sAsInt.rename(prime(priming) andThen toPositive _ andThen bracket)),
          Neg(sAsInt.rename(prime(priming) andThen toNegative _ andThen bracket))
        ),
        And(implication3, And(implication4, And(implication5, implication6)))
      )

      And(implication1, And(implication2, implication7))

    }
  }

}
