/*
 * Builds a formula that, for every statement with at least one parent, fixes a per-statement copy
 * of each parent variable from the parent's interpretation value. When that value is undecided,
 * the copy is fixed instead by the statement's own value and the parent's support or attack label.
 * Names come from Naming's renaming functions. primingI primes the positive and negative
 * interpretation names, primingC primes the subscripted copies, and primingL primes the support
 * and attack names.
 */
package basic
package modules

import qbf.{ BoolFormula, Variable, And, Neg, Imp }
import adf.Adf

class CanonicalInterpretation2(adf: Adf, primingL: Int, primingI: Int,
  primingC: Int) extends BasicModule(adf) {

  override def encoding: BoolFormula = {

    /** Provides the canonical interpretation for a bipolar ADF.
     *
     *  Builds, for a statement, the conjunction of the conditions
     *  on each of its parents.
     *
     *  @return function from a statement to its canonical interpretation
     */
    def canon: Variable => BoolFormula = (s: Variable) => {
      val b = adf.parents(s).foldLeft(Set(): Set[BoolFormula])((st, p) => {
        val sTN = s.name
        val b = {
          val imp1A = p.rename(prime(primingI) andThen toPositive andThen bracket)
          val imp1B = p.rename(subscript(sTN) andThen prime(primingC) andThen bracket)
          // A parent in the positive interpretation forces its copy true, and a parent in the
          // negative interpretation forces it false.
          val imp1 = Imp(imp1A, imp1B)
          val imp2A =
            p.rename(prime(primingI) andThen toNegative andThen bracket)
          val imp2B =
            Neg(p.rename(subscript(sTN) andThen prime(primingC) andThen bracket))
          val imp2 = Imp(imp2A, imp2B)
          val imp3 = {
            val imp3A = And(
              Neg(imp1A),
              Neg(imp2A)
            )
            // If the statement is positive, a supporting parent's copy is false, and an attacking
            // parent that is not supporting is true. If the statement is negative, these values
            // are reversed.
            val imp3B = {
              val c1 = Imp(And(
                s.rename(prime(primingI) andThen toPositive andThen bracket),
                p.rename(support(sTN) andThen prime(primingL) andThen bracket)),
                Neg(p.rename(subscript(sTN) andThen prime(primingC) andThen bracket))
              )
              val c2 = Imp(
                And(
                  s.rename(prime(primingI) andThen toPositive andThen bracket),
                  And(
                    Neg(p.rename(support(sTN) andThen prime(primingL) andThen bracket)),
                    p.rename(attack(sTN) andThen prime(primingL) andThen bracket)
                  )
                ),
                p.rename(subscript(sTN) andThen prime(primingC) andThen bracket)
              )
              val c3 = Imp(And(
                s.rename(prime(primingI) andThen toNegative andThen bracket),
                p.rename(support(sTN) andThen prime(primingL) andThen bracket)),
                p.rename(subscript(sTN) andThen prime(primingC) andThen bracket)
              )
              val c4 = Imp(
                And(
                  s.rename(prime(primingI) andThen toNegative andThen bracket),
                  And(
                    Neg(p.rename(support(sTN) andThen prime(primingL) andThen bracket)),
                    p.rename(attack(sTN) andThen prime(primingL) andThen bracket)
                  )
                ),
                Neg(p.rename(subscript(sTN) andThen prime(primingC) andThen bracket))
              )
              And(c1, And(c2, And(c3, c4)))
            }
            Imp(imp3A, imp3B)
          }
          And(imp1, And(imp2, imp3))
        }
        st + b
      })
      b.reduceLeft((c, b) => And(c, b))
    }

    // Parentless statements are skipped. If every statement is skipped, the result is TrueConst.
    makeConjunction(
      (x: Variable) => !adf.parents(x).isEmpty, canon
    )
  }
}
