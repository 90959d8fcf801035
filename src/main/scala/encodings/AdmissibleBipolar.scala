/*
 * Builds the formula for admissible extensions of a bipolar ADF by conjoining four sub-encodings
 * (Coherent, CanonicalInterpretationForAllStatements, LessOrEqual3UnderCanonicalInterpretation and
 * LinkTypesBipolar), all given the same statement-to-index map. Variables are named by statement
 * index: a positive and a negative bracket variable per statement, plus a pair, a supports and an
 * attacks variable per ordered pair of statements. The Tseitin methods pass defs and counter
 * through the sub-encodings in a fixed order and conjoin their labels. The credulous variants add
 * the positive variable of one chosen statement and print existential prefix blocks in the same
 * variable grouping.
 */
package encodings

import adf.Adf
import basic.modules._
import qbf.{And, Variable, BoolFormula}

/**
  * The Encoding for the admissibility extensions in bipolar ADFs.
  *
  * @param adf the ADF instance to encode.
  * @param priming the priming number used when renaming the variables.
  */
class AdmissibleBipolar(adf: Adf, priming: Int) extends Encoding(adf, priming) {

  /**
   * Names are built by string concatenation, so indices 0 and 1 give the name "0-ATT-1".
   */
  protected def attacks(s1: Variable, s2: Variable): Variable = Variable(s1.name ++ "-ATT-" ++ s2.name)
  protected def supports(s1: Variable, s2: Variable): Variable = Variable(s1.name ++ "-SUPP-" ++ s2.name)

  /**
   * Indices start at 0 and follow the order of adf.statements.toList, so statements a and b become
   * a→0 and b→1.
   */
  val numbersForStatements: Map[Variable, Int] = adf.statements.toList.zipWithIndex.toMap

  /**
    * Maps a prefix of a bracket name as a string and a statement to a new string containing the statement in the second coordinate.
    *
    * @param s2 the statement.
    * @return a mapping as described.
    */
  private def pair(s2: Variable): String => String = (s1Name: String) => s1Name ++ "-4-" ++ s2.name

  /**
   * For each statement this registers its positive and negative variables, then three variables
   * for every statement paired with it. With two statements that makes 2 × (2 + 3 × 2) = 16 names,
   * and the counter is passed through each updateMapOfVars call.
   */
  override def generateMapToIntegerVars(counter: Int): (Map[Variable, Variable], Int) = {
    @annotation.tailrec
    def loop(list: List[Variable], innerCounter: Int, map: Map[Variable, Variable]): (Map[Variable, Variable], Int) = {
      list match {
        case Nil => (map, innerCounter)
        case s :: xs =>
          val sAsInt = Variable(numbersForStatements(s).toString)
          // The rename chain prime, toPositive, bracket is the same chain used when printing
          // prefix blocks and in the credulous conjunct, so all of them refer to the same variable
          // name.
          val (_, map1, counter1) = updateMapOfVars(map, sAsInt.rename(prime(priming) andThen toPositive andThen bracket), innerCounter)
          val (_, map2, counter2) = updateMapOfVars(map1, sAsInt.rename(prime(priming) andThen toNegative andThen bracket), counter1)
          val (map3, counter3) = {
            @annotation.tailrec
            def loop2(stmnt: Variable, list: List[Variable], innerCounter: Int, map: Map[Variable, Variable]): (Map[Variable, Variable], Int) = {
              list match {
                case Nil => (map, innerCounter)
                case s :: xs =>
                  val sAsInt = Variable(numbersForStatements(s).toString)
                  val (_, map1, counter1) = updateMapOfVars(map, sAsInt.rename(pair(stmnt) andThen prime(priming) andThen bracket), innerCounter)
                  val (_, map2, counter2) = updateMapOfVars(map1, supports(sAsInt, stmnt).rename(prime(priming) andThen bracket), counter1)
                  val (_, map3, counter3) = updateMapOfVars(map2, attacks(sAsInt, stmnt).rename(prime(priming) andThen bracket), counter2)
                  loop2(stmnt, xs, counter3, map3)
              }
            }
            // stmnt is the outer statement's index variable. pair, supports and attacks therefore
            // put the inner statement first, as in "t-SUPP-s".
            loop2(sAsInt, adf.statements.toList, counter2, map2)
          }
          loop(xs, counter3, map3)
      }
    }
    loop(adf.statements.toList, counter, Map())
  }

  /**
   * The four parts are nested as right-associated binary And nodes.
   */
  override def encoding: BoolFormula = {
    val coherent = new Coherent(adf, priming)
    val canonicalInterpretationForAllStatements = new CanonicalInterpretationForAllStatements(adf, priming, numbersForStatements)
    val lessOrEqual3UnderCanonicalInterpretation = new LessOrEqual3UnderCanonicalInterpretation(adf, priming, numbersForStatements)
    val linkTypesBipolar = new LinkTypesBipolar(adf, priming, numbersForStatements)
    And(coherent.encoding(numbersForStatements), And(canonicalInterpretationForAllStatements.encoding, And(lessOrEqual3UnderCanonicalInterpretation.encoding, linkTypesBipolar.encoding)))
  }

  /**
   * The order of these steps matters. Each tseitin2 call gets the defs and counter returned by the
   * previous one, so labels from different sub-encodings do not reuse a number.
   */
  override def encodingTseitin(defs: Map[BoolFormula, Variable], counter: Int): (BoolFormula, Map[BoolFormula, Variable], Int) = {
    val coherentC = new Coherent(adf, priming)
    val (coherent, defs1, counter1) = (coherentC.encoding(numbersForStatements)).tseitin2(defs, counter)
    val (canonicalInterpretationForAllStatements, defs2, counter2) = new CanonicalInterpretationForAllStatements(adf, priming, numbersForStatements).encoding.tseitin2(defs1, counter1)
    val (lessOrEqual3UnderCanonicalInterpretation, defs3, counter3) = new LessOrEqual3UnderCanonicalInterpretation(adf, priming, numbersForStatements).encoding.tseitin2(defs2, counter2)
    val (linkTypesBipolar, defs4, counter4) = new LinkTypesBipolar(adf, priming, numbersForStatements).encoding.tseitin2(defs3, counter3)
    updateMap(defs4, And(coherent, And(canonicalInterpretationForAllStatements, And(lessOrEqual3UnderCanonicalInterpretation, linkTypesBipolar))), counter4)
  }

  override def encodingTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int, printer: java.io.PrintWriter): Unit = {
    val (labelForTopFormula, newDefs, numberOfLabels) = encodingTseitin(defs, counter)
    // No extra prefix is needed here, so the callback only prints a newline.
    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels, printer, (printer, mapToIntegerVars) => printer.print("\n"))
  }

  override def encodingCredulousReasoningTseitin(defs: Map[BoolFormula, Variable], counter: Int, stmnt: Variable): (BoolFormula, Map[BoolFormula, Variable], Int) = {
    val (labelForTopFormula, newDefs, newCounter) = encodingTseitin(defs, counter)
    // numbersForStatements is a Scala Map, so applying it to a statement outside the ADF throws
    // NoSuchElementException.
    val positiveVariableForStmnt = Variable(numbersForStatements(stmnt).toString).rename(prime(priming) andThen toPositive andThen bracket)
    val mainFormula = And(labelForTopFormula, positiveVariableForStmnt)
    updateMap(newDefs, mainFormula, newCounter)
  }

  /**
   * Writes the prefix in a fixed order: positive variables, negative variables, then one block per
   * statement for pair, then for supports, then for attacks variables, and finally the matrix.
   */
  override def encodingCredulousReasoning(counter: Int, printer: java.io.PrintWriter, stmnt: Variable): Unit = {
    val definingEncoding = encoding
    val positiveVariableForStmnt = Variable(numbersForStatements(stmnt).toString).rename(prime(priming) andThen toPositive andThen bracket)
    val mainFormula = And(definingEncoding, positiveVariableForStmnt)

    // Each function turns a statement name into its index-based variable name, using the same
    // renaming as generateMapToIntegerVars.
    printExistentialPrefixBlock(printer, ((nme: String) => numbersForStatements(Variable(nme)).toString) andThen prime(priming) andThen toPositive andThen bracket)
    printer.print("\n")
    printExistentialPrefixBlock(printer, ((nme: String) => numbersForStatements(Variable(nme)).toString) andThen prime(priming) andThen toNegative andThen bracket)
    for(tple <- numbersForStatements) {
      printer.print("\n")
      // tple._2 is the index of the second coordinate. The name passed in gives the first
      // coordinate, so index 2 yields "i-4-2" before priming and bracketing.
      printExistentialPrefixBlock(printer, ((nme: String) => numbersForStatements(Variable(nme)).toString) andThen pair(Variable(tple._2.toString)) andThen prime(priming) andThen bracket)
    }
    for(tple <- numbersForStatements) {
      printer.print("\n")
      printExistentialPrefixBlock(printer, ((nme: String) => supports(Variable(numbersForStatements(Variable(nme)).toString), Variable(tple._2.toString)).toString) andThen prime(priming) andThen bracket)
    }
    for(tple <- numbersForStatements) {
      printer.print("\n")
      printExistentialPrefixBlock(printer, ((nme: String) => attacks(Variable(numbersForStatements(Variable(nme)).toString), Variable(tple._2.toString)).toString) andThen prime(priming) andThen bracket)
    }
    printer.print("\n")
    printer.println(mainFormula.toString)
  }

  override def encodingCredulousReasoningTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int, printer: java.io.PrintWriter, stmnt: Variable): Unit = {
    // The labels come from the credulous Tseitin encoding, so the positive variable of stmnt is
    // already conjoined into the top label.
    val (labelForTopFormula, newDefs, numberOfLabels) = encodingCredulousReasoningTseitin(defs, counter, stmnt)
    // Same grouping as in encodingCredulousReasoning, except that each name goes through
    // mapToIntegerVars to its DIMACS integer.
    def printPrefixBlock(printer: java.io.PrintWriter, mapToIntegerVars: Map[Variable,Variable], counter: Int): Unit = {
      printExistentialPrefixBlock(printer, mapToIntegerVars, ((nme: String) => numbersForStatements(Variable(nme)).toString) andThen prime(priming) andThen toPositive andThen bracket)
      printer.print("\n")
      printExistentialPrefixBlock(printer, mapToIntegerVars, ((nme: String) => numbersForStatements(Variable(nme)).toString) andThen prime(priming) andThen toNegative andThen bracket)
      for(tple <- numbersForStatements) {
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, ((nme: String) => numbersForStatements(Variable(nme)).toString) andThen pair(Variable(tple._2.toString)) andThen prime(priming) andThen bracket)
      }
      for(tple <- numbersForStatements) {
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, ((nme: String) => supports(Variable(numbersForStatements(Variable(nme)).toString), Variable(tple._2.toString)).toString) andThen prime(priming) andThen bracket)
      }
      for(tple <- numbersForStatements) {
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, ((nme: String) => attacks(Variable(numbersForStatements(Variable(nme)).toString), Variable(tple._2.toString)).toString) andThen prime(priming) andThen bracket)
      }
      printer.print("\n")
      // Passes counter+1 and numberOfLabels, which bound the labels that the Tseitin step created
      // beyond the counter it started from.
      printExistentialPrefixBlock(counter+1, numberOfLabels, printer)
      printer.print("\n")
    }
    // The partial application fixes the outer counter, so the callback matches the two-argument
    // shape that tseitinToDimacs passes.
    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels, printer, printPrefixBlock(_, _, counter))
  }
}
