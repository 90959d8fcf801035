package basic
package modules

import adf.Adf
import qbf.{Neg, And, Imp}

class LessOrEqual4(
  adf: Adf,
  priming1: Int,
  priming2: Int
) extends BasicModule(adf) {
  /**
    * @return An encoding that is satisfiable iff the set IN of the interpretation
    *         grounding priming1 is a subset of the set IN of the interpretation
    *         grounding priming2 and the set OUT of the interpretation grounding
    *         priming1 is a subset of the set OUT of the interpretation grounding
    *         priming2.
    */
  override def encoding = makeConjunction { s =>
    // Here the priming1 side is one plain variable: true forces the positive variable under
    // priming2, false the negative one, so every statement is decided under priming2.
    val implication1 = Imp(
      s.rename(prime(priming1) andThen bracket),
      s.rename(prime(priming2) andThen toPositive _ andThen bracket)
    )
    val implication2 = Imp(
      Neg(s.rename(prime(priming1) andThen bracket)),
      s.rename(prime(priming2) andThen toNegative _ andThen bracket)
    )
    And(implication1, implication2)
  }
}
