package basic
package modules

import adf.Adf
import qbf.{ BoolFormula, Variable, Neg, And, Imp }

/**
 * PropertyGrounded1 with the copies of each parent that the candidate leaves undecided fixed to
 * the canonical completions that the link types (primed primingLinks) give: with support the
 * copies that must reject the statement (1, 4) are false and those that must accept it (2, 3)
 * true, with attack alone the other way round; with neither the copy stays free. Support wins
 * over attack, as in CanonicalInterpretation2.
 */
class PropertyGrounded1ForCanonicalModel(adf: Adf, primingModel: Int, primingLinks: Int,
  primingCandidate: Int, primingCheck: Int)
  extends PropertyGrounded1(adf, primingModel, primingCandidate, primingCheck) {

  override def encoding: BoolFormula = And(super.encoding, makeConjunction { s =>
    makeConjunction((p: Variable) => adf.parents(s) contains p, (p: Variable) => {
      val sup = p.rename(support(s.name) andThen prime(primingLinks) andThen bracket)
      val att = p.rename(attack(s.name) andThen prime(primingLinks) andThen bracket)
      def c(k: Int, value: Boolean): BoolFormula = if (value) p.rename(copy(s, k)) else Neg(p.rename(copy(s, k)))
      // the copies 2 and 3 take value, the copies 1 and 4 its opposite
      def completion(value: Boolean): BoolFormula = And(And(c(1, !value), c(2, value)), And(c(3, value), c(4, !value)))
      Imp(
        And(
          Neg(p.rename(prime(primingCandidate) andThen toPositive andThen bracket)),
          Neg(p.rename(prime(primingCandidate) andThen toNegative andThen bracket))
        ),
        And(Imp(sup, completion(true)), Imp(And(Neg(sup), att), completion(false)))
      )
    })
  })
}
