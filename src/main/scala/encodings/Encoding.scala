package encodings

import java.io.PrintWriter

import adf.Adf
import basic.modules.Naming
import qbf._
import util.misc.Error

/**
 * Base of the encodings of a semantics of an ADF: the QBF of the semantics itself and of credulous
 * and skeptical acceptance of a statement (with their duals), as plain formula text, as QDIMACS
 * through Tseitin labels or as QCIR through gates.
 *
 * @param adf the ADF to encode
 * @param priming how often the variables of the encoding are primed
 */
abstract class Encoding(adf: Adf, priming: Int) extends Naming {

  /** Gives every named variable of the encoding an integer variable, numbered from counter + 1. */
  def generateMapToIntegerVars(counter: Int): (Map[Variable, Variable], Int)

  def encoding: BoolFormula

  def encodingTseitin(defs: Map[BoolFormula, Variable], counter: Int): (BoolFormula, Map[BoolFormula, Variable], Int)

  def encodingTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int, printer: PrintWriter): Unit

  def encodingCredulousReasoning(counter: Int, printer: PrintWriter, stmnt: Variable): Unit

  def encodingCredulousReasoningTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int, printer: PrintWriter, stmnt: Variable): Unit

  private def undefined(name: String): Nothing = throw new Error("\n" + name + ": method undefined\n")

  def encodingCredulousReasoningDual(counter: Int, printer: PrintWriter, stmnt: Variable): Unit =
    undefined("encodingCredulousReasoningDual")

  def encodingCredulousReasoningTseitinToDimacsDual(defs: Map[BoolFormula, Variable], counter: Int, printer: PrintWriter, stmnt: Variable): Unit =
    undefined("encodingCredulousReasoningTseitinToDimacsDual")

  def encodingSkepticalReasoning(counter: Int, printer: PrintWriter, stmnt: Variable): Unit =
    undefined("encodingSkepticalReasoning")

  def encodingSkepticalReasoningDual(counter: Int, printer: PrintWriter, stmnt: Variable): Unit =
    undefined("encodingSkepticalReasoningDual")

  def encodingSkepticalReasoningTseitinDual(defs: Map[BoolFormula, Variable], counter: Int, stmnt: Variable): (BoolFormula, Map[BoolFormula, Variable], Int) =
    undefined("encodingSkepticalReasoningTseitinDual")

  def encodingSkepticalReasoningTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int, printer: PrintWriter, stmnt: Variable): Unit =
    undefined("encodingSkepticalReasoningTseitinToDimacs")

  def encodingSkepticalReasoningTseitinToDimacsDual(defs: Map[BoolFormula, Variable], counter: Int, printer: PrintWriter, stmnt: Variable): Unit =
    undefined("encodingSkepticalReasoningTseitinToDimacsDual")

  def encodingCircuit(gates: Map[BoolFormula, Variable], counter: Int): (BoolFormula, Map[BoolFormula, Variable], Int) =
    undefined("encodingCircuit")

  def encodingCircuitToQCIR(gates: Map[BoolFormula, Variable], counter: Int, printer: PrintWriter): Unit =
    undefined("encodingCircuitToQCIR")

  def encodingCredulousReasoningCircuitToQCIR(gates: Map[BoolFormula, Variable], counter: Int, printer: PrintWriter, stmnt: Variable): Unit =
    undefined("encodingCredulousReasoningCircuitToQCIR")

  /** The variable that says stmnt is in the interpretation, as Admissible names it. */
  private def positiveVariable(stmnt: Variable): Variable = stmnt.rename(prime(priming) andThen toPositive andThen bracket)

  /** Registers f applied to the top label of encodingTseitin. */
  private def onTopLabel(defs: Map[BoolFormula, Variable], counter: Int)(f: BoolFormula => BoolFormula): (BoolFormula, Map[BoolFormula, Variable], Int) = {
    val (labelForTopFormula, newDefs, newCounter) = encodingTseitin(defs, counter)
    updateMap(newDefs, f(labelForTopFormula), newCounter)
  }

  def encodingCredulousReasoningTseitin(defs: Map[BoolFormula, Variable], counter: Int, stmnt: Variable): (BoolFormula, Map[BoolFormula, Variable], Int) =
    onTopLabel(defs, counter)(And(_, positiveVariable(stmnt)))

  def encodingCredulousReasoningTseitinDual(defs: Map[BoolFormula, Variable], counter: Int, stmnt: Variable): (BoolFormula, Map[BoolFormula, Variable], Int) =
    onTopLabel(defs, counter)(label => Or(Neg(label), Neg(positiveVariable(stmnt))))

  def encodingSkepticalReasoningTseitin(defs: Map[BoolFormula, Variable], counter: Int, stmnt: Variable): (BoolFormula, Map[BoolFormula, Variable], Int) =
    onTopLabel(defs, counter)(label => Or(Neg(label), positiveVariable(stmnt)))

  def encodingCredulousReasoningCircuit(gates: Map[BoolFormula, Variable], counter: Int, stmnt: Variable): (BoolFormula, Map[BoolFormula, Variable], Int) = {
    val (gateForTopFormula, newGates, newCounter) = encodingCircuit(gates, counter)
    updateMap(newGates, And(gateForTopFormula, positiveVariable(stmnt)), newCounter)
  }

  /**
   * The variable that key is mapped to, else Variable(counter + 1), added to the map with the
   * counter raised by one.
   */
  protected def updateMap[K](map: Map[K, Variable], key: K, counter: Int): (Variable, Map[K, Variable], Int) =
    map.get(key) match {
      case Some(v) => (v, map, counter)
      case None =>
        val newVar = Variable((counter + 1).toString)
        (newVar, map + (key -> newVar), counter + 1)
    }

  protected def updateMapOfVars(map: Map[Variable, Variable], v: Variable, counter: Int): (Variable, Map[Variable, Variable], Int) =
    updateMap(map, v, counter)

  /** Prints "∃" or "∀" and the variables, each after a space, without a line end; nothing if none. */
  private def printBlock(printer: PrintWriter, quantifier: String, set: Set[Variable]): Unit =
    if (set.nonEmpty) printer.print(quantifier + set.mkString(" ", " ", ""))

  private def statementsRenamed(renaming: String => String): Set[Variable] = adf.statements.map(_.rename(renaming))

  protected def printExistentialPrefixBlock(printer: PrintWriter, set: Set[Variable]): Unit = printBlock(printer, "∃", set)

  protected def printUniversalPrefixBlock(printer: PrintWriter, set: Set[Variable]): Unit = printBlock(printer, "∀", set)

  protected def printExistentialPrefixBlock(printer: PrintWriter, renaming: String => String): Unit =
    printExistentialPrefixBlock(printer, statementsRenamed(renaming))

  protected def printUniversalPrefixBlock(printer: PrintWriter, renaming: String => String): Unit =
    printUniversalPrefixBlock(printer, statementsRenamed(renaming))

  /** QDIMACS: "e" or "a", the integers of the variables and "0", without a line end. */
  private def printBlock(printer: PrintWriter, quantifier: String, numbers: Seq[Int]): Unit =
    if (numbers.nonEmpty) printer.print(quantifier + numbers.mkString(" ", " ", " 0"))

  private def integers(mapToIntegerVars: Map[Variable, Variable], set: Set[Variable]): Seq[Int] =
    set.toSeq.map(mapToIntegerVars(_).name.toInt).sorted

  protected def printExistentialPrefixBlock(printer: PrintWriter, mapToIntegerVars: Map[Variable, Variable], set: Set[Variable]): Unit =
    printBlock(printer, "e", integers(mapToIntegerVars, set))

  protected def printUniversalPrefixBlock(printer: PrintWriter, mapToIntegerVars: Map[Variable, Variable], set: Set[Variable]): Unit =
    printBlock(printer, "a", integers(mapToIntegerVars, set))

  protected def printExistentialPrefixBlock(printer: PrintWriter, mapToIntegerVars: Map[Variable, Variable], renaming: String => String): Unit =
    printExistentialPrefixBlock(printer, mapToIntegerVars, statementsRenamed(renaming))

  protected def printUniversalPrefixBlock(printer: PrintWriter, mapToIntegerVars: Map[Variable, Variable], renaming: String => String): Unit =
    printUniversalPrefixBlock(printer, mapToIntegerVars, statementsRenamed(renaming))

  /** The existential block of the Tseitin labels from to to. */
  protected def printExistentialPrefixBlock(from: Int, to: Int, printer: PrintWriter): Unit =
    printBlock(printer, "e", from to to)

  /** QCIR: "exists(1, 2, 3)" or "forall(...)" with its line end; nothing if none. */
  private def printBlockQCIR(printer: PrintWriter, quantifier: String, numbers: Seq[Int]): Unit =
    if (numbers.nonEmpty) printer.println(numbers.mkString(quantifier + "(", ", ", ")"))

  protected def printExistentialPrefixBlockQCIR(printer: PrintWriter, mapToIntegerVars: Map[Variable, Variable], renaming: String => String): Unit =
    printBlockQCIR(printer, "exists", integers(mapToIntegerVars, statementsRenamed(renaming)))

  protected def printUniversalPrefixBlockQCIR(printer: PrintWriter, mapToIntegerVars: Map[Variable, Variable], renaming: String => String): Unit =
    printBlockQCIR(printer, "forall", integers(mapToIntegerVars, statementsRenamed(renaming)))

  /**
   * Prints the QDIMACS of label under the Tseitin definitions defs. The named variables are 1 to
   * counter (generateMapToIntegerVars), the labels counter + 1 to numberOfLabels. Each definition
   * f -> v gives the clauses of v ⇔ f; a clause that holds ⊤ is left out and ⊥ adds nothing.
   */
  protected def tseitinToDimacs(label: BoolFormula, defs: Map[BoolFormula, Variable], numberOfLabels: Int, printer: PrintWriter,
                                printPrefixBlock: (PrintWriter, Map[Variable, Variable]) => Unit): Unit = {
    val (mapToIntegerVars, _) = generateMapToIntegerVars(0)
    val conjuncts = new scala.collection.mutable.MutableList[BoolFormula]
    for ((f, v) <- defs) Iff(v, f).nnf().cnf().conjunctsToMutableList(conjuncts, 0)
    conjuncts += label
    val clauses = conjuncts.toList.map(_.disjunctsAsList).filterNot(_ contains TrueConst()).map(literals =>
      (literals.filterNot(_ == FalseConst()).map(_.clauseToDimacs(mapToIntegerVars)) :+ "0").mkString(" "))
    printer.println("p cnf " + numberOfLabels + " " + clauses.size)
    // An empty block prints nothing, yet its caller ends the line: QDIMACS has no empty lines.
    val prefix = new java.io.StringWriter
    printPrefixBlock(new PrintWriter(prefix), mapToIntegerVars)
    prefix.toString.split("\n").filter(_.nonEmpty).foreach(printer.println)
    clauses.foreach(printer.println)
  }

  /**
   * Prints the QCIR-G14 of gate under the gate definitions gates, numbered as in tseitinToDimacs.
   * ⊤ and ⊥ inside a gate are folded away: and() is true, or() false.
   */
  protected def circuitToQCIR(gate: BoolFormula, gates: Map[BoolFormula, Variable], numberOfGates: Int, printer: PrintWriter,
                              printPrefixBlock: (PrintWriter, Map[Variable, Variable]) => Unit): Unit = {
    val (mapToIntegerVars, _) = generateMapToIntegerVars(0)
    def literal(f: BoolFormula): String = f.clauseToDimacs(mapToIntegerVars)
    def operands(op: String, fs: List[BoolFormula], unit: BoolFormula, zero: BoolFormula, zeroGate: String): String =
      if (fs contains zero) zeroGate else fs.filterNot(_ == unit).map(literal).mkString(op + "(", ", ", ")")
    def definition(f: BoolFormula): String = f match {
      case Neg(TrueConst()) => "or()"
      case Neg(FalseConst()) => "and()"
      case Neg(Neg(v)) => "and(" + literal(v) + ")"
      case Neg(v) => "and(" + literal(Neg(v)) + ")"
      case And(_, _) => operands("and", f.conjunctsAsList, TrueConst(), FalseConst(), "or()")
      case Or(_, _) => operands("or", f.disjunctsAsList, FalseConst(), TrueConst(), "and()")
      case _ => throw new Error("\ncircuitToQCIR: " + f.toString + " is no gate\n")
    }
    printer.println("#QCIR-G14")
    printPrefixBlock(printer, mapToIntegerVars)
    printer.println("output(" + literal(gate) + ")")
    for ((f, g) <- gates.toList.sortBy(_._2.name.toInt)) printer.println(g.name + " = " + definition(f))
  }
}
