package basic
package modules

import adf.Adf
import qbf.{ BoolFormula, Variable, Neg, And, Imp }

/**
 * primingModel primes the model [s'], primingCandidate the ⁺/⁻ variables of a candidate w,
 * primingCheck the four copies [p@sk'] of each parent p of a statement s.
 */
class PropertyGrounded1(adf: Adf, primingModel: Int, primingCandidate: Int,
  primingCheck: Int) extends BasicModule(adf) {

  /** Renames a parent of statement s to its k-th copy. */
  protected def copy(s: Variable, k: Int): String => String =
    subscript(s.name) andThen number(k) andThen prime(primingCheck) andThen bracket

  /**
   * @return An encoding that, with the copies read as completions of the
   *         candidate w, holds iff w is a pre-fixpoint of the characteristic
   *         operator of the reduct of the ADF by the model: for each statement,
   *         what the operator gives is at most what w says.
   */
  override def encoding: BoolFormula = makeConjunction { s =>

    // The k-th copies of s's parents agree with w where w decides them.
    def agree(k: Int): BoolFormula = makeConjunction((p: Variable) => adf.parents(s) contains p, (p: Variable) =>
      And(
        Imp(p.rename(prime(primingCandidate) andThen toPositive andThen bracket), p.rename(copy(s, k))),
        Imp(p.rename(prime(primingCandidate) andThen toNegative andThen bracket), Neg(p.rename(copy(s, k))))
      )
    )

    // s's condition in the reduct, read over the k-th copies: false wherever the model is.
    def acr(k: Int): BoolFormula = And(
      s.rename(prime(primingModel) andThen bracket),
      adf.acceptanceCondition(s).rename(copy(s, k))
    )

    val positive = s.rename(prime(primingCandidate) andThen toPositive andThen bracket)
    val negative = s.rename(prime(primingCandidate) andThen toNegative andThen bracket)

    And(
      Imp(And(Neg(positive), Neg(negative)), And(And(agree(1), Neg(acr(1))), And(agree(2), acr(2)))),
      And(
        Imp(positive, And(agree(3), acr(3))),
        Imp(negative, And(agree(4), Neg(acr(4))))
      )
    )
  }
}
