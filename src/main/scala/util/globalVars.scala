package util

object globalVars {

  /** When set, BoolFormula.tseitin2 traces its steps on standard output. */
  var debugTransformations = false

}
