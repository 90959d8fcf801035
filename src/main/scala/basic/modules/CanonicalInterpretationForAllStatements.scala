/*
 * Conjoins, over every statement, its CanonicalInterpretationForStatement encoding built with the
 * same priming and numbering.
 */
package basic
package modules

import qbf.{ BoolFormula, Variable }
import adf.Adf

class CanonicalInterpretationForAllStatements(adf: Adf, priming: Int,
  numbersForStatements: Map[Variable, Int]) extends BasicModule(adf) {
  override def encoding: BoolFormula = makeConjunction(
    (s: Variable) => new CanonicalInterpretationForStatement(
      adf, priming, numbersForStatements, s).encoding
  )
}
