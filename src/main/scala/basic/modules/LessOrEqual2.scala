package basic
package modules

import adf.Adf
import qbf.{Neg, And, Imp}

class LessOrEqual2(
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
    // The priming2 side is one plain variable per statement: positive under priming1 forces it
    // true, negative forces it false, undecided leaves it free.
    val implication1 = Imp(
      s.rename(prime(priming1) andThen toPositive _ andThen bracket),
      s.rename(prime(priming2) andThen bracket)
    )
    val implication2 = Imp(
      s.rename(prime(priming1) andThen toNegative _ andThen bracket),
      Neg(s.rename(prime(priming2) andThen bracket))
    )
    And(implication1, implication2)
  }
}
