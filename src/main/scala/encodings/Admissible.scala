/*
 * Builds a formula over an ADF from three modules, Coherent, LessOrEqual2 and LessOrEqual3, all at
 * one priming level, as Coherent AND (LessOrEqual2 IMPLIES LessOrEqual3), and writes it out as a
 * quantified Boolean formula. Each output route (plain formula text, Tseitin labels to
 * DIMACS-style text, or circuit gates to QCIR) passes a definitions or gates map and a counter
 * through the modules in that fixed order, then labels the top formula. Three renamed copies of
 * each statement are used: a positive primed copy, a negative primed copy and a plain primed copy.
 * The prefix printers decide which copies are existential and which are universal for each task;
 * the dual forms swap these quantifiers and negate the goal.
 */
package encodings

import adf.Adf
import qbf._
import basic.modules.{Coherent, LessOrEqual2, LessOrEqual3}

/**
 * priming selects the primed copy of every statement that the encodings use; the same value is
 * passed to both priming arguments of each LessOrEqual module.
 */
class Admissible(adf: Adf, priming: Int) extends Encoding(adf, priming) {

  override def generateMapToIntegerVars(counter: Int): (Map[Variable, Variable], Int) = {

    // Walks the statements, registering three renamed variables for each one, and returns the map
    // together with the counter reached at the end. An empty statement list returns the given
    // counter and an empty map.
    def loop(list: List[Variable], innerCounter: Int, map: Map[Variable, Variable]): (Map[Variable, Variable], Int) = {
      list match {
        case Nil => (map, innerCounter)
        case s :: xs => {
          // The counter returned by each update feeds the next, so numbers follow list order:
          // positive copy, then negative copy, then plain copy, statement by statement.
          val (_, map1, counter3) = updateMapOfVars(map, s.rename(prime(priming) andThen toPositive andThen bracket), innerCounter)
          val (_, map2, counter4) = updateMapOfVars(map1, s.rename(prime(priming) andThen toNegative andThen bracket), counter3)
          val (_, map3, counter5) = updateMapOfVars(map2, s.rename(prime(priming) andThen bracket), counter4)
          loop(xs, counter5, map3)
        }
      }
    }

    // The numbering follows the iteration order of adf.statements.toList, so a different order
    // renumbers the variables.
    loop(adf.statements.toList, counter, Map())
  }

  override def encoding: BoolFormula = {
    val coherent = new Coherent(adf, priming)
    val lessOrEqual2 = new LessOrEqual2(adf, priming, priming)
    val lessOrEqual3 = new LessOrEqual3(adf, priming, priming)
    // Coherent holds on its own; the LessOrEqual3 constraint is only required when the
    // LessOrEqual2 constraint holds.
    And(coherent.encoding, Imp(lessOrEqual2.encoding, lessOrEqual3.encoding))
  }

  override def encodingTseitin(defs: Map[BoolFormula, Variable], counter: Int): (BoolFormula, Map[BoolFormula, Variable], Int) = {

    // The defs map and the counter are passed from Coherent to LessOrEqual2 to LessOrEqual3, so
    // labels come out in that order and no fresh number is handed out twice.
    val (coherent, defs1, counter1) = new Coherent(adf, priming).encoding.tseitin2(defs, counter)
    val (lessOrEqual2, defs2, counter2) = new LessOrEqual2(adf, priming, priming).encoding.tseitin2(defs1, counter1)
    val (lessOrEqual3, defs3, counter3) = new LessOrEqual3(adf, priming, priming).encoding.tseitin2(defs2, counter2)

    // The top formula is built from the three sub-labels and labelled last, with the number after
    // counter3.
    updateMap(defs3, And(coherent, Imp(lessOrEqual2, lessOrEqual3)), counter3)

  }

  override def encodingTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int, printer: java.io.PrintWriter): Unit = {
    // numberOfLabels is the highest label number in use once all definitions have been added.
    val (labelForTopFormula, newDefs, numberOfLabels) = encodingTseitin(defs, counter)

    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels, printer,
      { def printPrefixBlock(printer: java.io.PrintWriter, mapToIntegerVars: Map[Variable, Variable]) = {
        // Only the plain primed copies are universal here.
        printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen bracket)
        printer.print("\n")
        // The Tseitin labels created in this call get an existential block; for example, counter
        // 30 and numberOfLabels 45 give labels 31 to 45.
        printExistentialPrefixBlock(counter + 1, numberOfLabels, printer)
        printer.print("\n")
      }
        printPrefixBlock _ })

  }

  /**
   * Writes the prefix and formula directly as text, without Tseitin labels or an integer mapping.
   */
  override def encodingCredulousReasoning(counter: Int, printer: java.io.PrintWriter, stmnt: Variable): Unit = {
    val definingEncoding = encoding
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen toPositive andThen bracket)

    // Requiring the positive copy of stmnt to be true asks whether some assignment satisfying the
    // encoding makes stmnt positive.
    val mainFormula = And(definingEncoding, positiveVariableForStmnt)

    // Positive and negative copies are existential and the plain copies universal; the order of
    // these blocks fixes the quantifier nesting.
    printExistentialPrefixBlock(printer, prime(priming) andThen toPositive andThen bracket)
    printer.print("\n")
    printExistentialPrefixBlock(printer, prime(priming) andThen toNegative andThen bracket)
    printer.print("\n")
    printUniversalPrefixBlock(printer, prime(priming) andThen bracket)
    printer.print("\n")

    printer.println(mainFormula.toString)
  }

  /**
   * Writes the negation of the credulous question: every quantifier is swapped, and the formula
   * becomes encoding implies stmnt's positive copy is false.
   */
  override def encodingCredulousReasoningDual(counter: Int, printer: java.io.PrintWriter, stmnt: Variable): Unit = {
    val definingEncoding = encoding
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen toPositive andThen bracket)

    val mainFormula = Imp(definingEncoding, Neg(positiveVariableForStmnt))

    printUniversalPrefixBlock(printer, prime(priming) andThen toPositive andThen bracket)
    printer.print("\n")
    printUniversalPrefixBlock(printer, prime(priming) andThen toNegative andThen bracket)
    printer.print("\n")
    printExistentialPrefixBlock(printer, prime(priming) andThen bracket)
    printer.print("\n")

    printer.println(mainFormula.toString)
  }

  /**
   * Uses the same quantifier layout as the plain credulous form, with the Tseitin labels added as
   * a final, innermost existential block.
   */
  override def encodingCredulousReasoningTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int, printer: java.io.PrintWriter, stmnt: Variable): Unit = {
    val (labelForTopFormula, newDefs, numberOfLabels) = encodingCredulousReasoningTseitin(defs, counter, stmnt)

    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels, printer,
      { def printPrefixBlock(printer: java.io.PrintWriter, mapToIntegerVars: Map[Variable, Variable]) = {
        printExistentialPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toPositive andThen bracket)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toNegative andThen bracket)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen bracket)
        printer.print("\n")
        printExistentialPrefixBlock(counter + 1, numberOfLabels, printer)
        printer.print("\n")
      }
        printPrefixBlock _ })

  }

  /**
   * Dual of the credulous Tseitin form: the two polarity blocks become universal, and the plain
   * copies and the labels are existential.
   */
  override def encodingCredulousReasoningTseitinToDimacsDual(defs: Map[BoolFormula, Variable], counter: Int, printer: java.io.PrintWriter, stmnt: Variable): Unit = {
    val (labelForTopFormula, newDefs, numberOfLabels) = encodingCredulousReasoningTseitinDual(defs, counter, stmnt)

    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels, printer,
      { def printPrefixBlock(printer: java.io.PrintWriter, mapToIntegerVars: Map[Variable, Variable]) = {
        printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toPositive andThen bracket)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toNegative andThen bracket)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen bracket)
        printer.print("\n")
        printExistentialPrefixBlock(counter + 1, numberOfLabels, printer)
        printer.print("\n")
      }
        printPrefixBlock _ })

  }

  /**
   * Uses the same prefix layout as the dual credulous form; only the formula comes from
   * encodingSkepticalReasoningTseitin.
   */
  override def encodingSkepticalReasoningTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int, printer: java.io.PrintWriter, stmnt: Variable): Unit = {
    val (labelForTopFormula, newDefs, numberOfLabels) = encodingSkepticalReasoningTseitin(defs, counter, stmnt)

    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels, printer,
      { def printPrefixBlock(printer: java.io.PrintWriter, mapToIntegerVars: Map[Variable, Variable]) = {
        printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toPositive andThen bracket)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toNegative andThen bracket)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen bracket)
        printer.print("\n")
        printExistentialPrefixBlock(counter + 1, numberOfLabels, printer)
        printer.print("\n")
      }
        printPrefixBlock _ })

  }

  override def encodingCircuit(gates: Map[BoolFormula, Variable], counter: Int): (BoolFormula, Map[BoolFormula, Variable], Int) = {
    // Implications, equivalences and XORs are removed before circuit building, so the gates map
    // receives only the remaining connectives.
    val (coherent, gates1, counter1) = new Coherent(adf, priming).encoding.eliminateImpIffXor().circuit(gates, counter)
    val (lessOrEqual2, gates2, counter2) = new LessOrEqual2(adf, priming, priming).encoding.eliminateImpIffXor().circuit(gates1, counter1)
    val (lessOrEqual3, gates3, counter3) = new LessOrEqual3(adf, priming, priming).encoding.eliminateImpIffXor().circuit(gates2, counter2)
    // The implication between the two LessOrEqual gates is written out by hand as NOT a OR b, for
    // the same reason.
    val (lessOrEqual2ImplieslessOrEqual3, gates4, counter4) = updateMap(gates3, Or(Neg(lessOrEqual2), lessOrEqual3), counter3)
    // The And gate over Coherent and the rewritten implication becomes the top gate, and its
    // counter is the final gate count.
    updateMap(gates4, And(coherent, lessOrEqual2ImplieslessOrEqual3), counter4)

  }

  /**
   * No block is printed for gate variables, because QCIR gates are defined by the circuit rather
   * than quantified.
   */
  override def encodingCircuitToQCIR(gates: Map[BoolFormula, Variable], counter: Int, printer: java.io.PrintWriter): Unit = {
    val (gateForTopFormula, newGates, numberOfGates) = encodingCircuit(gates, counter)

    circuitToQCIR(gateForTopFormula, newGates, numberOfGates, printer,
      { def printPrefixBlock(printer: java.io.PrintWriter, mapToIntegerVars: Map[Variable, Variable]) = {
        printExistentialPrefixBlockQCIR(printer, mapToIntegerVars, prime(priming) andThen toPositive andThen bracket)
        printExistentialPrefixBlockQCIR(printer, mapToIntegerVars, prime(priming) andThen toNegative andThen bracket)
        printUniversalPrefixBlockQCIR(printer, mapToIntegerVars, prime(priming) andThen bracket)
      }
        printPrefixBlock _ })

  }

  /**
   * Same prefix as encodingCircuitToQCIR; only the circuit differs, coming from
   * encodingCredulousReasoningCircuit with stmnt.
   */
  override def encodingCredulousReasoningCircuitToQCIR(gates: Map[BoolFormula, Variable], counter: Int, printer: java.io.PrintWriter, stmnt: Variable): Unit = {
    val (gateForTopFormula, newGates, numberOfGates) = encodingCredulousReasoningCircuit(gates, counter, stmnt)

    circuitToQCIR(gateForTopFormula, newGates, numberOfGates, printer,
      { def printPrefixBlock(printer: java.io.PrintWriter, mapToIntegerVars: Map[Variable, Variable]) = {
        printExistentialPrefixBlockQCIR(printer, mapToIntegerVars, prime(priming) andThen toPositive andThen bracket)
        printExistentialPrefixBlockQCIR(printer, mapToIntegerVars, prime(priming) andThen toNegative andThen bracket)
        printUniversalPrefixBlockQCIR(printer, mapToIntegerVars, prime(priming) andThen bracket)
      }
        printPrefixBlock _ })

  }
}
