package basic
package modules

import adf.Adf
import qbf.{Imp, Neg, And}

class EvalUnderCanonicalInterpretation2(
  adf: Adf,
  primingI: Int,
  primingC: Int
) extends BasicModule(adf) {

  /**
    * @return An encoding that is satisfiable iff every statement that is in (out)
    *         in the interpretation primingI has an acceptance condition that is
    *         true (false) under the subscripted interpretation primingC.
    */
  override def encoding = {
    makeConjunction { s =>
      // The statement's own name is the subscript, so each acceptance condition is read over its
      // own copy of the variables, primed with primingC.
      val sTN = s.name
      val imp1A = s.rename(prime(primingI) andThen toPositive _ andThen bracket)
      val imp1B = adf.acceptanceCondition(s)
        .rename(
          subscript(sTN) andThen
          prime(primingC) andThen
          bracket
        )
      val imp1 = Imp(imp1A, imp1B)

      val imp2A = s.rename(prime(primingI) andThen toNegative andThen bracket)
      val imp2B = Neg(adf.acceptanceCondition(s)
        .rename(
          subscript(sTN) andThen
            prime(primingC) andThen
            bracket
        )
      )
      val imp2 = Imp(imp2A, imp2B)

      // A statement that is neither in nor out under primingI puts no constraint on its acceptance
      // condition.
      And(imp1, imp2)
    }
  }
}
