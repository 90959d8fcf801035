package basic
package modules

import adf.Adf
import qbf.Iff

class Model(
  adf: Adf,
  priming: Int
) extends BasicModule(adf) {

  /**
    * @return An encoding that is satisfiable iff the two-valued interpretation
    *         grounding priming is a model: every statement is true exactly when
    *         its acceptance condition is.
    */
  override def encoding = makeConjunction { s =>
    Iff(
      s.rename(prime(priming) andThen bracket),
      adf.acceptanceCondition(s).rename(prime(priming) andThen bracket)
    )
  }
}
