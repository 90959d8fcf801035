package basic
package modules

import adf.Adf
import qbf.{Neg, And, Imp}

class LessOrEqual5(
  adf: Adf,
  priming1: Int,
  priming2: Int
) extends BasicModule(adf) {
  /**
    * @return An encoding that is satisfiable iff a statement is true in the
    *         interpretation grounding priming1 exactly when it is in the set IN
    *         of the interpretation grounding priming2.
    */
  override def encoding = makeConjunction { s =>
    // Together the two implications make the priming1 variable equivalent to the positive variable
    // under priming2; the negative one stays unconstrained.
    val implication1 = Imp(
      s.rename(prime(priming1) andThen bracket),
      s.rename(prime(priming2) andThen toPositive _ andThen bracket)
    )
    val implication2 = Imp(
      Neg(s.rename(prime(priming1) andThen bracket)),
      Neg(s.rename(prime(priming2) andThen toPositive _ andThen bracket))
    )
    And(implication1, implication2)
  }
}
