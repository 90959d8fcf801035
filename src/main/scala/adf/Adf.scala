/*
 * Holds an abstract dialectical framework as an immutable value: a set of statements, a Boolean
 * acceptance formula for each statement, and three sets of (parent, statement) links labelled
 * attack, support or neither. Each update method returns a new Adf that shares every other field.
 * A statement's parents are read off the variables of its acceptance condition. So parents and
 * unknownLinks throw for any statement that has no entry in acceptanceConditions.
 */
package adf

import qbf._

import util._

import misc._

class Adf(
    val statements: Set[Variable],
    val acceptanceConditions: Map[Variable, BoolFormula],
    val attacks: Set[(Variable, Variable)],
    val supports: Set[(Variable, Variable)],
    val neithers: Set[(Variable, Variable)]) {

  override def toString: String = "\n Statements: \n\n" +
    statements.toString + "\n" +
    "\n Acceptance conditions: \n" +
    "\n" +
    acceptanceConditions.toString + "\n" +
    "\n Attack links: \n" +
    "\n" +
    attacks.toString + "\n" +
    "\n Support links: \n" +
    "\n" +
    supports.toString + "\n" +
    "\n Neither links: \n" +
    "\n" +
    neithers.toString + "\n"

  def addStatement(s: Variable): Adf =
    new Adf(this.statements + s,
      this.acceptanceConditions,
      this.attacks,
      this.supports,
      this.neithers)

  def addAcceptanceCondition(s: Variable, p: BoolFormula): Adf =
    new Adf(this.statements,
      this.acceptanceConditions + (s -> p),
      this.attacks,
      this.supports,
      this.neithers)

  lazy val numberOfStatements: Int = statements.size

  /**
   * Throws rather than returning a default formula when the statement has no condition.
   */
  def acceptanceCondition(s: Variable): BoolFormula = acceptanceConditions.get(s) match {
    case Some(p) => p
    case None => throw new Error("adf:acceptanceCondtion: " +
      "no acceptance condition for " + s.toString)
  }

  def parents(s: Variable): Set[Variable] = acceptanceCondition(s).vars

  def removeImpIffXor: Adf = {

    val newAcceptanceConditions: Map[Variable, BoolFormula] =
      acceptanceConditions mapValues (_.eliminateImpIffXor)

    new Adf(this.statements, newAcceptanceConditions, this.attacks, this.supports, this.neithers)

  }

  /**
   * Pairs every statement with each variable of its condition and keeps the pairs not labelled in
   * any of the three sets. For example, if b has condition a ∧ c and attacks holds only (a, b),
   * the result is {(c, b)}.
   */
  lazy val unknownLinks: Set[(Variable, Variable)] =
    (for (s <- statements; p <- parents(s)) yield (p, s)) filter (l =>
      !(attacks contains l) && !(supports contains l) && !(neithers contains l))

  def attacks(p: Variable, s: Variable): Boolean = { attacks contains (p, s) }
  def supports(p: Variable, s: Variable): Boolean = { supports contains (p, s) }
  def neithers(p: Variable, s: Variable): Boolean = { neithers contains (p, s) }

}
