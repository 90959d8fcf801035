/*
 * Requires, per statement, that being positive under priming1 implies being positive under
 * priming2, and likewise for negative, joined by makeConjunction over all statements. Variants
 * build this from statement names or from their numbers, or print the name-based form.
 */
package basic.modules

import java.io.PrintWriter

import adf.Adf
import qbf.{Imp, And, Variable}

class LessOrEqual1(
  adf: Adf,
  priming1: Int,
  priming2: Int
) extends BasicModule(adf) {

  override def encoding = {
    makeConjunction {
      (s: Variable) =>
        val implication1 = Imp(
          s.rename(prime(priming1) andThen toPositive _ andThen bracket),
          s.rename(prime(priming2) andThen toPositive _ andThen bracket)
        )
        val implication2 = Imp(
          s.rename(prime(priming1) andThen toNegative _ andThen bracket),
          s.rename(prime(priming2) andThen toNegative _ andThen bracket)
        )
        And(implication1, implication2)
    }
  }

  def encoding(numbersForStatements: Map[Variable, Int]) = {
    makeConjunction {
      (s: Variable) =>
        // Throws NoSuchElementException if s has no number in the map.
        val sAsInt = Variable(numbersForStatements(s).toString)

        val implication1 = Imp(
          sAsInt.rename(prime(priming1) andThen toPositive _ andThen bracket),
          sAsInt.rename(prime(priming2) andThen toPositive _ andThen bracket)
        )
        val implication2 = Imp(
          sAsInt.rename(prime(priming1) andThen toNegative _ andThen bracket),
          sAsInt.rename(prime(priming2) andThen toNegative _ andThen bracket)
        )
        And(implication1, implication2)
    }
  }

  def encoding(printer: PrintWriter): Unit = {
    // Prints the name-based encoding; the numbered variant is not used here.
    printer.println(encoding)
  }
}
