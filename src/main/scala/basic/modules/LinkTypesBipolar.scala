package basic
package modules

import adf.Adf
import qbf.{ BoolFormula, Variable, Neg, And }

class LinkTypesBipolar(
  adf: Adf,
  priming: Int,
  numbersForStatements: Map[Variable, Int]
) extends BasicModule(adf) {

  /**
    * @return An encoding that fixes the link types for every ordered pair (s, t)
    *         of statements, by their numbers: [i-ATT-j'] holds iff s attacks t
    *         in the ADF, [i-SUPP-j'] iff s supports t.
    */
  override def encoding = makeConjunction { (s: Variable) =>
    makeConjunction { (t: Variable) =>
      val sAsInt = Variable(numbersForStatements(s).toString)
      val tAsInt = Variable(numbersForStatements(t).toString)
      def literal(v: Variable, holds: Boolean): BoolFormula = if (holds) v else Neg(v)
      And(
        literal(attacks(sAsInt, tAsInt).rename(prime(priming) andThen bracket), adf.attacks(s, t)),
        literal(supports(sAsInt, tAsInt).rename(prime(priming) andThen bracket), adf.supports(s, t))
      )
    }
  }
}
