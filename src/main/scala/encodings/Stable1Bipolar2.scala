/*
 * Builds a quantified Boolean formula over an Adf from five sub-encodings (Model,
 * LinkTypesBipolar2, Coherent, PropertyGrounded1ForCanonicalModel, LessOrEqual4) and prints it
 * with its quantifier prefix, for credulous and skeptical queries about one statement. Six lazily
 * built variable sets name the variables the prefix quantifies, each renamed with the current
 * priming, while the unknown-link sets also use priming + 1. The plain methods print the formula
 * as text. The Tseitin methods pass a definitions map and label counter through every sub-encoding
 * in a fixed order, and the ToDimacs methods hand the result to tseitinToDimacs with a callback
 * that prints the prefix blocks. Each Dual method encodes the negation of its partner and flips
 * each block's quantifier, except the Tseitin-label block.
 */
package encodings

import java.io.PrintWriter

import adf.Adf
import basic.modules._
import qbf._

/**
 * priming is the prime level given to the model, link, candidate and checking variables; priming +
 * 1 appears only in the unknown-link variables of a link's parent and as the second level passed
 * to LinkTypesBipolar2.
 */
class Stable1Bipolar2(adf: Adf, priming: Int) extends Encoding(adf, priming) {

  /**
   * Union of all six variable groups; generateMapToIntegerVars numbers only these, so a new group
   * printed in a prefix also has to be added here to receive an integer.
   */
  protected def allVars: Set[Variable] = {
    varsForModel ++ varsForLinks ++
      eVarsForUnknownLinks ++ aVarsForUnknownLinks ++
      varsForCandidatesOfGrounded ++ varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy
  }
  /**
   * One variable per statement, renamed with prime(priming) and bracket; the query methods rename
   * the queried statement the same way, so it matches one of these.
   */
  protected lazy val varsForModel: Set[Variable] = adf.statements.foldLeft(Set.empty[Variable]){(set, s) =>
    set + s.rename(prime(priming) andThen bracket)
  }

  /**
   * For each statement s and each of its parents p, p is renamed twice, with attack(s.name) and
   * with support(s.name); a statement with three parents gives six variables and one with no
   * parents gives none.
   */
  protected lazy val varsForLinks: Set[Variable] = adf.statements.foldLeft(Set.empty[Variable]) { (set, s) =>
    set ++ adf.parents(s).foldLeft(Set.empty[Variable]) { (set2, p) =>
      val att = p.rename(attack(s.name) andThen prime(priming) andThen bracket)
      val sup = p.rename(support(s.name) andThen prime(priming) andThen bracket)
      set2 ++ Set(att, sup)
    }
  }

  /**
   * For each unknown link l, a (parent, child) pair, this adds an eVarA and an eVarS variable at
   * priming for every parent of the child, plus the same pair for the link's parent at priming +
   * 1. A child with three parents gives up to eight variables per link, and duplicates collapse in
   * the set.
   */
  protected lazy val eVarsForUnknownLinks: Set[Variable] = adf.unknownLinks.foldLeft(Set.empty[Variable]) { (set, l) =>
    val p = l._1
    val c = l._2
    val s = adf.parents(c).foldLeft(Set.empty[Variable]) { (set2, p2) =>
      val eVAP2 = p2.rename(eVarA(l) andThen prime(priming) andThen bracket)
      val eVSP2 = p2.rename(eVarS(l) andThen prime(priming) andThen bracket)
      set2 ++ Set(eVAP2, eVSP2)
    }
    val priming2 = priming + 1
    val eVAP = p.rename(eVarA(l) andThen prime(priming2) andThen bracket)
    val eVSP = p.rename(eVarS(l) andThen prime(priming2) andThen bracket)
    set ++ s ++ Set(eVAP,eVSP)
  }

  /**
   * Mirrors eVarsForUnknownLinks with aVarA and aVarS; in the non-dual prefixes these form the
   * first universal block, directly after the existential e-variables.
   */
  protected lazy val aVarsForUnknownLinks: Set[Variable] = adf.unknownLinks.foldLeft(Set.empty[Variable]) { (set, l) =>
    val p = l._1
    val c = l._2
    val s = adf.parents(c).foldLeft(Set.empty[Variable]) { (set2, p2) =>
      val aVAP2 = p2.rename(aVarA(l) andThen prime(priming) andThen bracket)
      val aVSP2 = p2.rename(aVarS(l) andThen prime(priming) andThen bracket)
      set2 ++ Set(aVAP2,aVSP2)
    }
    val priming2 = priming + 1
    val aVAP = p.rename(aVarA(l) andThen prime(priming2) andThen bracket)
    val aVSP = p.rename(aVarS(l) andThen prime(priming2) andThen bracket)
    set ++ s ++ Set(aVAP,aVSP)
  }

  /**
   * Two variables per statement, one renamed with toPositive and one with toNegative, so n
   * statements give 2n; they are universal in the non-dual prefixes.
   */
  protected lazy val varsForCandidatesOfGrounded: Set[Variable] = adf.statements.foldLeft(Set.empty[Variable]) {(set, s) =>
    val v1 = s.rename(prime(priming) andThen toPositive andThen bracket)
    val v2 = s.rename(prime(priming) andThen toNegative andThen bracket)
    set ++ Set(v1,v2)
  }

  /**
   * For each statement s and each parent p, four variables numbered 1 to 4 under
   * subscript(s.name); a statement with two parents gives eight.
   */
  protected lazy val varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy: Set[Variable] = {
    adf.statements.foldLeft(Set.empty[Variable]) { (set, s) =>
      set ++ adf.parents(s).foldLeft(Set.empty[Variable]) { (set2, p) =>
        val p1 = p.rename(subscript(s.name) andThen number(1) andThen prime(priming) andThen bracket)
        val p2 = p.rename(subscript(s.name) andThen number(2) andThen prime(priming) andThen bracket)
        val p3 = p.rename(subscript(s.name) andThen number(3) andThen prime(priming) andThen bracket)
        val p4 = p.rename(subscript(s.name) andThen number(4) andThen prime(priming) andThen bracket)
        set2 ++ Set(p1,p2,p3,p4)
      }
    }
  }

  /**
   * Folds allVars through updateMapOfVars, starting at counter and handing each returned map and
   * counter to the next variable; the first element of each result is dropped, and the final map
   * and counter are returned. Set iteration order decides which integer each variable gets.
   */
  override def generateMapToIntegerVars(counter: Int): (Map[Variable, Variable], Int) = {
    allVars.foldLeft((Map.empty[Variable, Variable], counter)) { (t, v) =>
      val (_, tm, tc) = updateMapOfVars(t._1, v, t._2)
      (tm, tc)
    }
  }
  /**
   * Model and LinkTypesBipolar2 must hold unconditionally, while LessOrEqual4 is required only
   * when Coherent and PropertyGrounded1ForCanonicalModel both hold; LinkTypesBipolar2 is the only
   * part also given priming + 1.
   */
  override def encoding: BoolFormula = {
    val priming2 = priming + 1
    val model = new Model(adf, priming)
    val links2 = new LinkTypesBipolar2(adf, priming, priming2)
    val coherent = new Coherent(adf, priming)
    val propertyGrounded1 = new PropertyGrounded1ForCanonicalModel(adf, priming, priming, priming, priming)
    val lessOrEqual4 = new LessOrEqual4(adf, priming, priming)
    And(
      model.encoding,
      And(
        links2.encoding,
        Imp(
          And(coherent.encoding, propertyGrounded1.encoding),
          lessOrEqual4.encoding
        )
      )
    )
  }

  /**
   * Has the same shape as encoding, but each sub-encoding is Tseitin-transformed in turn, each
   * call receiving the definitions and counter returned by the one before, so the order Model,
   * links, Coherent, grounded, LessOrEqual4 decides which label numbers each part gets. updateMap
   * then labels the combined formula and returns its label, the grown map and the last counter.
   */
  override def encodingTseitin(defs: Map[BoolFormula, Variable], counter: Int): (BoolFormula, Map[BoolFormula, Variable], Int) = {
    val priming2 = priming + 1
    val (model, defs1, counter1) = new Model(adf, priming).encoding.tseitin2(defs, counter)
    val (links2, defs2, counter2) = new LinkTypesBipolar2(adf, priming, priming2).encoding.tseitin2(defs1, counter1)
    val (coherent, defs3, counter3) = new Coherent(adf, priming).encoding.tseitin2(defs2, counter2)
    val (propertyGrounded1, defs4, counter4) =
      new PropertyGrounded1ForCanonicalModel(adf, priming, priming, priming, priming).encoding.tseitin2(defs3, counter3)
    val (lessOrEqual4, defs5, counter5) = new LessOrEqual4(adf, priming, priming).encoding.tseitin2(defs4, counter4)
    updateMap(defs5,
      And(
        model,
        And(
          links2,
          Imp(
            And(coherent, propertyGrounded1),
            lessOrEqual4
          )
        )
      ),
      counter5)
  }

  /**
   * Prefix order is existential model, link and e-variables, then universal a-variables,
   * candidates and checking variables, then the Tseitin labels.
   */
  override def encodingTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int, printer: PrintWriter): Unit = {
    val (labelForTopFormula, newDefs, numberOfLabels) = encodingTseitin(defs, counter)
    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels,
      printer, (printer, mapToIntegerVars) => {
        printExistentialPrefixBlock(printer, mapToIntegerVars, varsForModel)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, varsForLinks)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, eVarsForUnknownLinks)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, aVarsForUnknownLinks)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, varsForCandidatesOfGrounded)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
        printer.print("\n")
        // Labels created by encodingTseitin, numbered from counter + 1 up to numberOfLabels, form
        // the innermost existential block; this block is printed by range rather than through
        // mapToIntegerVars.
        printExistentialPrefixBlock(counter + 1, numberOfLabels, printer)
        printer.print("\n") // new line at end needed
      })
  }

  /**
   * Plain-text credulous query: the encoding conjoined with the statement's model variable, under
   * an existential-first prefix matching encodingTseitinToDimacs without the label block.
   */
  override def encodingCredulousReasoning(counter: Int, printer: PrintWriter, stmnt: Variable): Unit = {
    val definingEncoding = encoding
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula = And(
      definingEncoding,
      positiveVariableForStmnt
    )

    // These blocks are printed without an integer mapping, and the formula follows as its
    // toString.
    printExistentialPrefixBlock(printer, varsForModel)
    printer.print("\n")
    printExistentialPrefixBlock(printer, varsForLinks)
    printer.print("\n")
    printExistentialPrefixBlock(printer, eVarsForUnknownLinks)
    printer.print("\n")
    printUniversalPrefixBlock(printer, aVarsForUnknownLinks)
    printer.print("\n")
    printUniversalPrefixBlock(printer, varsForCandidatesOfGrounded)
    printer.print("\n")
    printUniversalPrefixBlock(printer, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
    printer.print("\n") // new line at end needed
    printer.println(mainFormula.toString)
  }

  /**
   * Negation of encodingCredulousReasoning: encoding implies not statement equals not (encoding
   * and statement), so every block's quantifier is flipped to universal-first.
   */
  override def encodingCredulousReasoningDual(counter: Int, printer: PrintWriter, stmnt: Variable): Unit = {
    val definingEncoding = encoding
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula = Imp(
      definingEncoding,
      Neg(
        positiveVariableForStmnt
      )
    )

    printUniversalPrefixBlock(printer, varsForModel)
    printer.print("\n")
    printUniversalPrefixBlock(printer, varsForLinks)
    printer.print("\n")
    printUniversalPrefixBlock(printer, eVarsForUnknownLinks)
    printer.print("\n")
    printExistentialPrefixBlock(printer, aVarsForUnknownLinks)
    printer.print("\n")
    printExistentialPrefixBlock(printer, varsForCandidatesOfGrounded)
    printer.print("\n")
    printExistentialPrefixBlock(printer, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
    printer.print("\n") // new line at end needed
    printer.println(mainFormula.toString)
  }

  /**
   * Conjoins the top label from encodingTseitin with the statement's model variable and labels the
   * result with updateMap, continuing from the counter encodingTseitin returned.
   */
  override def encodingCredulousReasoningTseitin(defs: Map[BoolFormula, Variable], counter: Int, stmnt: Variable): (BoolFormula, Map[BoolFormula, Variable], Int) = {
    val (labelForTopFormula, newDefs, newCounter) = encodingTseitin(defs, counter)
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula = And(
      labelForTopFormula,
      positiveVariableForStmnt
    )
    updateMap(newDefs, mainFormula, newCounter)
  }

  /**
   * Written as not label or not statement, the negation of the credulous conjunction built by
   * encodingCredulousReasoningTseitin.
   */
  override def encodingCredulousReasoningTseitinDual(defs: Map[BoolFormula, Variable], counter: Int, stmnt: Variable): (BoolFormula, Map[BoolFormula, Variable], Int) = {
    val (labelForTopFormula, newDefs, newCounter) = encodingTseitin(defs, counter)
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula = Or(
      Neg(labelForTopFormula),
      Neg(positiveVariableForStmnt)
    )
    updateMap(newDefs, mainFormula, newCounter)
  }

  /**
   * Uses the same prefix as encodingTseitinToDimacs; only the formula differs, by also requiring
   * the statement.
   */
  override def encodingCredulousReasoningTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int, printer: PrintWriter, stmnt: Variable): Unit = {
    val (labelForTopFormula, newDefs, numberOfLabels) = encodingCredulousReasoningTseitin(defs, counter, stmnt)
    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels,
      printer, (printer, mapToIntegerVars) => {
        printExistentialPrefixBlock(printer, mapToIntegerVars, varsForModel)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, varsForLinks)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, eVarsForUnknownLinks)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, aVarsForUnknownLinks)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, varsForCandidatesOfGrounded)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
        printer.print("\n")
        printExistentialPrefixBlock(counter + 1, numberOfLabels, printer)
        printer.print("\n") // new line at end needed
      })
  }

  /**
   * The six groups are flipped to universal-first, but the label block stays existential and
   * innermost, because each Tseitin label is fixed by the variables it defines.
   */
  override def encodingCredulousReasoningTseitinToDimacsDual(defs: Map[BoolFormula, Variable], counter: Int, printer: PrintWriter, stmnt: Variable): Unit = {
    val (labelForTopFormula, newDefs, numberOfLabels) = encodingCredulousReasoningTseitinDual(defs, counter, stmnt)
    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels,
      printer, (printer, mapToIntegerVars) => {
        printUniversalPrefixBlock(printer, mapToIntegerVars, varsForModel)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, varsForLinks)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, eVarsForUnknownLinks)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, aVarsForUnknownLinks)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, varsForCandidatesOfGrounded)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
        printer.print("\n")
        printExistentialPrefixBlock(counter+1, numberOfLabels, printer)
        printer.print("\n") // new line at end needed
      })
  }

  /**
   * Skeptical query: the encoding implies the statement's model variable, under the
   * universal-first prefix used by the credulous dual.
   */
  override def encodingSkepticalReasoning(counter: Int, printer: PrintWriter, stmnt: Variable): Unit = {
    val definingEncoding = encoding
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula = Imp(
      definingEncoding,
      positiveVariableForStmnt
    )
    printUniversalPrefixBlock(printer, varsForModel)
    printer.print("\n")
    printUniversalPrefixBlock(printer, varsForLinks)
    printer.print("\n")
    printUniversalPrefixBlock(printer, eVarsForUnknownLinks)
    printer.print("\n")
    printExistentialPrefixBlock(printer, aVarsForUnknownLinks)
    printer.print("\n")
    printExistentialPrefixBlock(printer, varsForCandidatesOfGrounded)
    printer.print("\n")
    printExistentialPrefixBlock(printer, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
    printer.print("\n") // new line at end needed
    printer.println(mainFormula.toString)
  }

  /**
   * Negation of the skeptical implication, encoding and not statement, with the prefix flipped
   * back to existential-first.
   */
  override def encodingSkepticalReasoningDual(counter: Int, printer: PrintWriter, stmnt: Variable): Unit = {
    val definingEncoding = encoding
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula = And(
      definingEncoding,
      Neg(
        positiveVariableForStmnt
      )
    )

    printExistentialPrefixBlock(printer, varsForModel)
    printer.print("\n")
    printExistentialPrefixBlock(printer, varsForLinks)
    printer.print("\n")
    printExistentialPrefixBlock(printer, eVarsForUnknownLinks)
    printer.print("\n")
    printUniversalPrefixBlock(printer, aVarsForUnknownLinks)
    printer.print("\n")
    printUniversalPrefixBlock(printer, varsForCandidatesOfGrounded)
    printer.print("\n")
    printUniversalPrefixBlock(printer, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
    printer.print("\n") // new line at end needed
    printer.println(mainFormula.toString)
  }

  /**
   * Not label or statement is the clause form of the skeptical implication over the Tseitin label.
   */
  override def encodingSkepticalReasoningTseitin(defs: Map[BoolFormula, Variable], counter: Int, stmnt: Variable): (BoolFormula, Map[BoolFormula, Variable], Int) = {
    val (labelForTopFormula, newDefs, newCounter) = encodingTseitin(defs, counter)
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula = Or(
      Neg(labelForTopFormula),
      positiveVariableForStmnt
    )
    updateMap(newDefs, mainFormula, newCounter)
  }

  /**
   * Label and not statement negates the formula of encodingSkepticalReasoningTseitin.
   */
  override def encodingSkepticalReasoningTseitinDual(defs: Map[BoolFormula, Variable], counter: Int, stmnt: Variable): (BoolFormula, Map[BoolFormula, Variable], Int) = {
    val (labelForTopFormula, newDefs, newCounter) = encodingTseitin(defs, counter)
    val positiveVariableForStmnt = stmnt.rename(prime(priming) andThen bracket)
    val mainFormula = And(
      labelForTopFormula,
      Neg(positiveVariableForStmnt)
    )
    updateMap(newDefs, mainFormula, newCounter)
  }

  /**
   * Universal-first prefix matching encodingSkepticalReasoning, followed by the existential label
   * block.
   */
  override def encodingSkepticalReasoningTseitinToDimacs(defs: Map[BoolFormula, Variable], counter: Int, printer: PrintWriter, stmnt: Variable): Unit = {
    val (labelForTopFormula, newDefs, numberOfLabels) = encodingSkepticalReasoningTseitin(defs, counter, stmnt)
    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels,
      printer, (printer, mapToIntegerVars) => {
        printUniversalPrefixBlock(printer, mapToIntegerVars, varsForModel)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, varsForLinks)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, eVarsForUnknownLinks)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, aVarsForUnknownLinks)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, varsForCandidatesOfGrounded)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
        printer.print("\n")
        printExistentialPrefixBlock(counter+1, numberOfLabels, printer)
        printer.print("\n") // new line at end needed
      })
  }

  /**
   * Existential-first prefix as in encodingSkepticalReasoningDual, with the labels from counter +
   * 1 to numberOfLabels last.
   */
  override def encodingSkepticalReasoningTseitinToDimacsDual(defs: Map[BoolFormula, Variable], counter: Int, printer: PrintWriter, stmnt: Variable): Unit = {
    val (labelForTopFormula, newDefs, numberOfLabels) = encodingSkepticalReasoningTseitinDual(defs, counter, stmnt)
    tseitinToDimacs(labelForTopFormula, newDefs, numberOfLabels,
      printer, (printer, mapToIntegerVars) => {
        printExistentialPrefixBlock(printer, mapToIntegerVars, varsForModel)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, varsForLinks)
        printer.print("\n")
        printExistentialPrefixBlock(printer, mapToIntegerVars, eVarsForUnknownLinks)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, aVarsForUnknownLinks)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, varsForCandidatesOfGrounded)
        printer.print("\n")
        printUniversalPrefixBlock(printer, mapToIntegerVars, varsForCheckingPropertyCandidatesOfGroundedNeedToSatisfy)
        printer.print("\n")
        printExistentialPrefixBlock(counter+1, numberOfLabels, printer)
        printer.print("\n") // new line at end needed
      })
  }
}
