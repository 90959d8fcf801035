package basic.modules

import adf.Adf
import qbf.{Neg, Or, Variable}

/**
* A module to encode whether or not an interpretation is coherent
*/
class Coherent(adf: Adf, priming: Int) extends BasicModule(adf) {

  /**
    * @return An encoding that is satisfiable iff no statement is both in and out
    */
  override def encoding = {
    // One clause per statement: the positive and negative variables of s under the same priming
    // may not both be true, but both false is allowed.
    makeConjunction {
      (s: Variable) =>
        Or(
          // either the statement
          Neg(
            s.rename(
              // isn't in
              prime(priming) andThen
              toPositive andThen
              bracket
            )
          ),
          // or it isn't out
          Neg(
            s.rename(
              // isn't out
              prime(priming) andThen
              toNegative andThen
              bracket
            )
          )
        )
    }
  }

  /**
   * Same clause over numbered statement variables; a statement missing from numbersForStatements
   * throws NoSuchElementException.
   */
  def encoding(numbersForStatements: Map[Variable, Int]) = {
    makeConjunction {
      (s: Variable) =>
        Or(
          // either the statement
          Neg(
            Variable(numbersForStatements(s).toString).rename(
              // isn't in
              prime(priming) andThen
                toPositive andThen
                bracket
            )
          ),
          // or it isn't out
          Neg(
            Variable(numbersForStatements(s).toString).rename(
              // isn't out
              prime(priming) andThen
                toNegative andThen
                bracket
            )
          )
        )
    }
  }
}
