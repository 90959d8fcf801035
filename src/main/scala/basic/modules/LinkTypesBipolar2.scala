package basic
package modules

import adf.Adf
import qbf.{ BoolFormula, Variable, Neg, And, Imp }

/**
 * primingLinks primes the link variables [att{p,s}'] and [sup{p,s}'] and the copies of the
 * parents, primingSecond the second copy of the parent whose link is computed.
 */
class LinkTypesBipolar2(adf: Adf, primingLinks: Int, primingSecond: Int) extends BasicModule(adf) {

  /**
   * @return An encoding that holds iff [att{p,s}'] says p attacks s (the condition of s never
   *         rises when p turns true) and [sup{p,s}'] that p supports s (it never falls): as the
   *         file declares the link, else computed over the copies of the parents of s, checked
   *         for all copies where the type is claimed and witnessed by some where it is denied.
   */
  override def encoding = makeConjunction { (s: Variable) =>
    makeConjunction((p: Variable) => adf.parents(s) contains p, (p: Variable) => {
      val att = p.rename(attack(s.name) andThen prime(primingLinks) andThen bracket)
      val sup = p.rename(support(s.name) andThen prime(primingLinks) andThen bracket)
      if (adf.attacks(p, s)) And(att, Neg(sup))
      else if (adf.supports(p, s)) And(sup, Neg(att))
      else if (adf.neithers(p, s)) And(Neg(att), Neg(sup))
      else {
        val link = (p, s)
        // the condition of s over the family's copies, with p false (i1) and true (i2) where up holds
        def i1(family: String => String): BoolFormula =
          adf.acceptanceCondition(s).rename(family andThen prime(primingLinks) andThen bracket)
        def i2(family: String => String): BoolFormula = adf.acceptanceCondition(s)
          .renameOnSet(Set(p), family andThen prime(primingSecond) andThen bracket)
          .renameOnSet(adf.parents(s) - p, family andThen prime(primingLinks) andThen bracket)
        def up(family: String => String): BoolFormula = And(
          Neg(p.rename(family andThen prime(primingLinks) andThen bracket)),
          p.rename(family andThen prime(primingSecond) andThen bracket)
        )
        And(
          And(
            Imp(att, Imp(up(aVarA(link)), Imp(i2(aVarA(link)), i1(aVarA(link))))),
            Imp(Neg(att), And(up(eVarA(link)), And(Neg(i1(eVarA(link))), i2(eVarA(link)))))
          ),
          And(
            Imp(sup, Imp(up(aVarS(link)), Imp(i1(aVarS(link)), i2(aVarS(link))))),
            Imp(Neg(sup), And(up(eVarS(link)), And(i1(eVarS(link)), Neg(i2(eVarS(link))))))
          )
        )
      }
    })
  }
}
