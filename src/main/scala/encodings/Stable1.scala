/*
 * Builds, for one ADF and priming index, the formula Model ∧ ((Coherent ∧ PropertyGrounded1) →
 * LessOrEqual4) and prints it as a quantified formula in several shapes: plain text or
 * Tseitin-labelled DIMACS, for the bare encoding and for credulous and skeptical queries on one
 * statement, each with a dual. The quantifier prefixes are built from renamed copies of
 * statements: primed and bracketed, with toPositive, with toNegative, and four numbered copies of
 * each parent from varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy. The Tseitin methods
 * thread a definitions map and an integer counter through every step, so each step must get the
 * map and counter returned by the step before it.
 */
package encodings

import adf.Adf
import basic.modules._
import qbf._

/**
 * Given an ADF, this class can be used to encode...
 *  - the stable interpretations
 *
 * @param adf an ADF whose stable interpretations to be encoded
 * @param priming a positive integer whose prime is to be added to all variables in the encoding
 */
class Stable1(adf: Adf, priming: Int) extends Encoding(adf, priming) {

  /**
   * Gives every variable that a prefix block can print an entry in a fresh map, threading the
   * counter through each updateMapOfVars call and returning the final map and counter. For a
   * statement s with parents a and b, it makes 3 + 2 × 4 = 11 calls: three copies of s, then four
   * copies each of a and b.
   */
  override def generateMapToIntegerVars(counter: Int): (Map[Variable,Variable],Int) = {

    // Recurses over the statement list in order, so the order of the entries depends on the order
    // of adf.statements.
    def loop(list: List[Variable], innerCounter: Int, map1: Map[Variable,Variable]): (Map[Variable, Variable], Int) = {
      list match {
        case Nil => (map1, innerCounter)
        case s :: xs => {
          // The three copies of s must use the same renaming chains as the prefix blocks below, or
          // those blocks would look up names the map never got.
          val (var3, map2, counter3) = updateMapOfVars(map1, s.rename(prime(priming) andThen toPositive andThen bracket), innerCounter)
          val (var4, map3, counter4) = updateMapOfVars(map2, s.rename(prime(priming) andThen toNegative andThen bracket), counter3)
          val (var5, map4, counter5) = updateMapOfVars(map3, s.rename(prime(priming) andThen bracket), counter4)
          // Starts from the tuple left by the third copy of s; if s has no parents the fold
          // returns that tuple unchanged.
          val (var6, map5, counter6) = adf.parents(s).foldLeft((var5, map4, counter5))((t, p) => {
            val sTN: String = s.name
            // These four names match the ones built in
            // varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy: subscripted by s's name,
            // numbered 1 to 4, then primed and bracketed.
            val (_, tm1, tc1) = updateMapOfVars(t._2, p.rename(subscript(sTN) andThen number(1) andThen prime(priming) andThen bracket), t._3)
            val (_, tm2, tc2) = updateMapOfVars(tm1, p.rename(subscript(sTN) andThen number(2) andThen prime(priming) andThen bracket), tc1)
            val (_, tm3, tc3) = updateMapOfVars(tm2, p.rename(subscript(sTN) andThen number(3) andThen prime(priming) andThen bracket), tc2)
            updateMapOfVars(tm3, p.rename(subscript(sTN) andThen number(4) andThen prime(priming) andThen bracket), tc3)
          })
          loop(xs, counter6, map5)
        }
      }
    }

    // Starts from an empty map, so only names registered by this loop end up in the result.
    loop(adf.statements.toList, counter, Map())
  }

  /**
   * All four sub-encodings get the same priming, so their statement variables share names and
   * constrain the same interpretation.
   */
  override def encoding: BoolFormula = {

    val model = new Model(adf, priming)
    val coherent = new Coherent(adf, priming)
    val propertyGrounded1 = new PropertyGrounded1(adf, priming, priming, priming)
    val lessOrEqual4 = new LessOrEqual4(adf, priming, priming)

    // A model passes only if, whenever the other variables satisfy both Coherent and
    // PropertyGrounded1, they also satisfy LessOrEqual4.
    And(model.encoding, Imp(And(coherent.encoding, propertyGrounded1.encoding), lessOrEqual4.encoding))
  }

  /**
   * Labels the four sub-encodings in a fixed order, passing each tseitin2 call the definitions and
   * counter from the previous one, then labels the combined formula with updateMap.
   */
  override def encodingTseitin(defs: Map[BoolFormula, Variable], counter: Int): (BoolFormula, Map[BoolFormula, Variable], Int) = {
    val (model, defs1, counter1) = new Model(adf, priming).encoding.tseitin2(defs, counter)
    val (coherent, defs2, counter2) = new Coherent(adf, priming).encoding.tseitin2(defs1, counter1)
    val (propertyGrounded1, defs3, counter3) = new PropertyGrounded1(adf, priming, priming, priming).encoding.tseitin2(defs2, counter2)
    val (lessOrEqual4, defs4, counter4) = new LessOrEqual4(adf, priming, priming).encoding.tseitin2(defs3, counter3)

    updateMap(defs4, And(model, Imp(And(coherent, propertyGrounded1), lessOrEqual4)), counter4)
  }

  /**
   * The third value returned by encodingTseitin is the counter after the last label, so the
   * closing existential block covers the labels numbered from counter+1 up to numberOfLabels.
   */
  override def encodingTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int, printer: java.io.PrintWriter): Unit = {
    val (labelForTopFormula, newDefs, numberOfLabels) = encodingTseitin(defs, counter)
    // Passed to tseitinToDimacs as a callback, which supplies the map from named to integer
    // variables.
    def printPrefix(printer: java.io.PrintWriter, mapToIntegerVars: Map[Variable,Variable]): Unit = {
      // This prefix has no block for the plain primed statement variables, unlike the query
      // printers below.
      printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toPositive andThen bracket)
      printer.print("\n")
      printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toNegative andThen bracket)
      printer.print("\n")
      printUniversalPrefixBlock(printer, mapToIntegerVars, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
      printer.print("\n")
      printExistentialPrefixBlock(counter+1, numberOfLabels, printer)
      printer.print("\n")
    }
    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels, printer, printPrefix)
  }

  /**
   * Credulous query in plain text: statement variables existential, the positive, negative and
   * parent copies universal, and the body is the encoding conjoined with the chosen statement's
   * primed variable.
   */
  override def encodingCredulousReasoning(counter: Int, printer: java.io.PrintWriter, stmnt: Variable): Unit = {
    // The counter argument is not read; the formula is printed by toString, not through DIMACS.
    val definingEncoding: BoolFormula = encoding
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula : BoolFormula = And(definingEncoding, positiveVariableForStmnt)

    printExistentialPrefixBlock(printer, prime(priming) andThen bracket)
    printer.print("\n")
    printUniversalPrefixBlock(printer, prime(priming) andThen toPositive andThen bracket)
    printer.print("\n")
    printUniversalPrefixBlock(printer, prime(priming) andThen toNegative andThen bracket)
    printer.print("\n")
    printUniversalPrefixBlock(printer, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
    printer.print("\n")
    printer.println(mainFormula.toString)
  }

  /**
   * Dual of the credulous query: every quantifier flips and the body becomes encoding → ¬stmnt,
   * the negation of encoding ∧ stmnt.
   */
  override def encodingCredulousReasoningDual(counter: Int, printer: java.io.PrintWriter, stmnt: Variable): Unit = {

    val definingEncoding: BoolFormula = encoding
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula : BoolFormula = Imp(definingEncoding, Neg(positiveVariableForStmnt))

    printUniversalPrefixBlock(printer, prime(priming) andThen bracket)
    printer.print("\n")
    printExistentialPrefixBlock(printer, prime(priming) andThen toPositive andThen bracket)
    printer.print("\n")
    printExistentialPrefixBlock(printer, prime(priming) andThen toNegative andThen bracket)
    printer.print("\n")
    printExistentialPrefixBlock(printer, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
    printer.print("\n")
    printer.println(mainFormula.toString)
  }

  /**
   * Labels the encoding first, then conjoins its label with the statement variable and labels that
   * conjunction too, so the returned formula is the new top label.
   */
  override def encodingCredulousReasoningTseitin(defs: Map[BoolFormula, Variable], counter: Int, stmnt: Variable):
                                                                    (BoolFormula, Map[BoolFormula, Variable], Int) = {
    val (labelForTopFormula, newDefs, newCounter) = encodingTseitin(defs, counter)
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula : BoolFormula = And(labelForTopFormula, positiveVariableForStmnt)
    updateMap(newDefs, mainFormula, newCounter)
  }

  /**
   * Or(¬label, ¬stmnt) is ¬(label ∧ stmnt) by De Morgan, the Tseitin form of the body printed by
   * encodingCredulousReasoningDual.
   */
  override def encodingCredulousReasoningTseitinDual(defs: Map[BoolFormula, Variable], counter: Int, stmnt: Variable):
                                                                                            (BoolFormula, Map[BoolFormula, Variable], Int) = {
    val (labelForTopFormula, newDefs, newCounter) = encodingTseitin(defs, counter)
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula : BoolFormula = Or(Neg(labelForTopFormula), Neg(positiveVariableForStmnt))
    updateMap(newDefs, mainFormula, newCounter)
  }

  /**
   * Same prefix order as encodingCredulousReasoning, plus a final existential block of Tseitin
   * labels.
   */
  override def encodingCredulousReasoningTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int,
                                                printer: java.io.PrintWriter, stmnt: Variable): Unit = {

    val (labelForTopFormula, newDefs, numberOfLabels) = encodingCredulousReasoningTseitin(defs, counter, stmnt)
    def printPrefix(printer: java.io.PrintWriter, mapToIntegerVars: Map[Variable,Variable]): Unit = {
      printExistentialPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen bracket)
      printer.print("\n")
      printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toPositive andThen bracket)
      printer.print("\n")
      printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toNegative andThen bracket)
      printer.print("\n")
      printUniversalPrefixBlock(printer, mapToIntegerVars, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
      printer.print("\n")
      printExistentialPrefixBlock(counter+1, numberOfLabels, printer)
      printer.print("\n")
    }
    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels, printer, printPrefix)
  }

  /**
   * Flips every named block relative to the credulous DIMACS printer, but the label block stays
   * existential and last.
   */
  override def encodingCredulousReasoningTseitinToDimacsDual(defs: Map[BoolFormula, Variable], counter: Int,
                                                    printer: java.io.PrintWriter, stmnt: Variable): Unit = {

    val (labelForTopFormula, newDefs, numberOfLabels) = encodingCredulousReasoningTseitinDual(defs, counter, stmnt)
    def printPrefix(printer: java.io.PrintWriter, mapToIntegerVars: Map[Variable,Variable]): Unit = {
      printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen bracket)
      printer.print("\n")
      printExistentialPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toPositive andThen bracket)
      printer.print("\n")
      printExistentialPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toNegative andThen bracket)
      printer.print("\n")
      printExistentialPrefixBlock(printer, mapToIntegerVars, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
      printer.print("\n")
      printExistentialPrefixBlock(counter+1, numberOfLabels, printer)
      printer.print("\n")
    }
    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels, printer, printPrefix)
  }

  /**
   * Skeptical query: statement variables universal, the other copies existential, and the body
   * requires the chosen statement to be true in every interpretation that satisfies the encoding.
   */
  override def encodingSkepticalReasoning(counter: Int, printer: java.io.PrintWriter, stmnt: Variable): Unit = {

    val definingEncoding: BoolFormula = encoding
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula : BoolFormula = Imp(definingEncoding, positiveVariableForStmnt)

    printUniversalPrefixBlock(printer, prime(priming) andThen bracket)
    printer.print("\n")
    printExistentialPrefixBlock(printer, prime(priming) andThen toPositive andThen bracket)
    printer.print("\n")
    printExistentialPrefixBlock(printer, prime(priming) andThen toNegative andThen bracket)
    printer.print("\n")
    printExistentialPrefixBlock(printer, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
    printer.print("\n")
    printer.println(mainFormula.toString)
  }

  /**
   * Dual of the skeptical query: asks for some interpretation satisfying the encoding in which the
   * statement is false.
   */
  override def encodingSkepticalReasoningDual(counter: Int, printer: java.io.PrintWriter, stmnt: Variable): Unit = {

    val definingEncoding: BoolFormula = encoding
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula : BoolFormula = And(definingEncoding, Neg(positiveVariableForStmnt))

    printExistentialPrefixBlock(printer, prime(priming) andThen bracket)
    printer.print("\n")
    printUniversalPrefixBlock(printer, prime(priming) andThen toPositive andThen bracket)
    printer.print("\n")
    printUniversalPrefixBlock(printer, prime(priming) andThen toNegative andThen bracket)
    printer.print("\n")
    printUniversalPrefixBlock(printer, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
    printer.print("\n")
    printer.println(mainFormula.toString)
  }

  override def encodingSkepticalReasoningTseitin(defs: Map[BoolFormula, Variable], counter: Int, stmnt: Variable):
                                                                          (BoolFormula, Map[BoolFormula, Variable], Int) = {
    // Labels the encoding, then builds the skeptical body around that label.
    val (labelForTopFormula, newDefs, newCounter) = encodingTseitin(defs, counter)
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    // Or(¬label, stmnt) is label → stmnt, the Tseitin form of the implication in
    // encodingSkepticalReasoning.
    val mainFormula : BoolFormula = Or(Neg(labelForTopFormula), positiveVariableForStmnt)
    updateMap(newDefs, mainFormula, newCounter)
  }

  override def encodingSkepticalReasoningTseitinDual(defs: Map[BoolFormula, Variable], counter: Int, stmnt: Variable):
  (BoolFormula, Map[BoolFormula, Variable], Int) = {
    // Labels the encoding, then builds the dual skeptical body around that label.
    val (labelForTopFormula, newDefs, newCounter) = encodingTseitin(defs, counter)
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    // Tseitin form of encoding ∧ ¬stmnt from encodingSkepticalReasoningDual.
    val mainFormula : BoolFormula = And(labelForTopFormula, Neg(positiveVariableForStmnt))
    updateMap(newDefs, mainFormula, newCounter)
  }

  /**
   * Prefix order matches encodingSkepticalReasoning, with the existential label block added last.
   */
  override def encodingSkepticalReasoningTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int,
                                                printer: java.io.PrintWriter, stmnt: Variable): Unit = {

    val (labelForTopFormula, newDefs, numberOfLabels) = encodingSkepticalReasoningTseitin(defs, counter, stmnt)
    def printPrefix(printer: java.io.PrintWriter, mapToIntegerVars: Map[Variable,Variable]): Unit = {
      printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen bracket)
      printer.print("\n")
      printExistentialPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toPositive andThen bracket)
      printer.print("\n")
      printExistentialPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toNegative andThen bracket)
      printer.print("\n")
      printExistentialPrefixBlock(printer, mapToIntegerVars, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
      printer.print("\n")
      printExistentialPrefixBlock(counter+1, numberOfLabels, printer)
      printer.print("\n")
    }
    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels, printer, printPrefix)
  }

  /**
   * Mirror of the skeptical DIMACS printer, with the label block still existential and last.
   */
  override def encodingSkepticalReasoningTseitinToDimacsDual(defs: Map[BoolFormula, Variable], counter: Int,
                                                    printer: java.io.PrintWriter, stmnt: Variable): Unit = {

    val (labelForTopFormula, newDefs, numberOfLabels) = encodingSkepticalReasoningTseitinDual(defs, counter, stmnt)
    def printPrefix(printer: java.io.PrintWriter, mapToIntegerVars: Map[Variable,Variable]): Unit = {
      printExistentialPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen bracket)
      printer.print("\n")
      printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toPositive andThen bracket)
      printer.print("\n")
      printUniversalPrefixBlock(printer, mapToIntegerVars, prime(priming) andThen toNegative andThen bracket)
      printer.print("\n")
      printUniversalPrefixBlock(printer, mapToIntegerVars, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
      printer.print("\n")
      printExistentialPrefixBlock(counter+1, numberOfLabels, printer)
      printer.print("\n")
    }
    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels, printer, printPrefix)
  }

  /**
   * Lazy, so the set is built once on first use and shared by every printer. Names are subscripted
   * by the child statement, so a parent of two statements yields eight distinct names; for s with
   * parents a and b the set gains eight variables, and a statement with no parents adds none.
   */
  protected lazy val varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy: Set[Variable] = {

    // four renamed copies of every parent of every statement
    adf.statements.foldLeft(Set[Variable]())((set, s) =>
      set ++ adf.parents(s).foldLeft(Set[Variable]())((set2, p) => {
        // Names are subscripted by this statement's name, so copies made for different children
        // never merge in the set.
        val sTN: String = s.name
        val p1 = p.rename(subscript(sTN) andThen number(1) andThen prime(priming) andThen bracket)
        val p2 = p.rename(subscript(sTN) andThen number(2) andThen prime(priming) andThen bracket)
        val p3 = p.rename(subscript(sTN) andThen number(3) andThen prime(priming) andThen bracket)
        val p4 = p.rename(subscript(sTN) andThen number(4) andThen prime(priming) andThen bracket)
        set2 ++ (Set(p1, p2, p3, p4))
      })
    )
  }
}
