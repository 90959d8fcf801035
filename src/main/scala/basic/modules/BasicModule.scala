package basic
package modules

import util.misc.Error
import qbf.{ BoolFormula, Variable, And, TrueConst }
import adf.{ Adf }

/** Superclass of all Basic Modules.
 *  
 *  Offers some basic methods used in many Modules.
 */
abstract class BasicModule(adf: Adf) {
  /**
   * The actual encoding of the module.
   *
   * Modules which are intended to be used separately from the
   * main encoding need to override this method, which by default is undefined.
   */
  def encoding: BoolFormula = throw new Error("\nencoding: method undefined\n")

  /** Conjunction of boolean formulas
   *
   *  Creates the conjunction of all the boolean formulas obtainable via the
   *  the input method `f` when applied to all statements
   *  of the ADF `adf`.
   *  
   *  @param f function taking statements as input and returning boolean formulas
   *  @return `f(s1) ∧ f(s2) ∧ f(s3) ∧ ...`
   */
  protected def makeConjunction(f: Variable => BoolFormula): BoolFormula =
    (adf.statements.tail).foldLeft(f(adf.statements.head))((conj, s) => And(conj, f(s)))
    
  /** Conjunction of boolean formulas
   *
   *  Creates the conjunction of all the boolean formulas obtainable via the
   *  the input method `f` when applied to all statements
   *  of the ADF `adf` that pass `filterFunc`; true if none does.
   *  
   *  @param filterFunc filter the statements on some property
   *  @param f function taking statements as input and returning boolean formulas
   *  @return `f(s1) ∧ f(s2) ∧ f(s3) ∧ ...`
   */
  protected def makeConjunction(filterFunc: Variable => Boolean, f: Variable => BoolFormula): BoolFormula = {
    // Conjuncts follow the iteration order of the filtered set.
    val filteredStmnts = adf.statements.filter((s: Variable) => filterFunc(s))
    // No match yields TrueConst, the neutral element, so callers can conjoin the result
    // unconditionally.
    if(filteredStmnts.isEmpty)
      TrueConst()
    else if(filteredStmnts.size == 1)
      // A single match is returned as is, with no And wrapper.
      f(filteredStmnts.head)
    else
      // Left-nested: for a, b, c the result is And(And(f(a), f(b)), f(c)).
      filteredStmnts.tail.foldLeft(f(filteredStmnts.head))((conj, s) => And(conj, f(s)))
  }
  
  /** Priming a name a certain number of times */
  protected def prime(numberOfTimes: Int): String => String = name => name + "'" * numberOfTimes

  /** Attach a number to a name */
  protected def number(number: Int): String => String = name => name + number.toString

  /** Attach a subscript to a name */
  protected def subscript(sub: String): String => String = name => name + "@" + sub

  /** Put a name in brackets */
  protected def bracket(name: String): String = "[" + name + "]"

  /** Attach a positive flag to a name */
  protected def toPositive(name: String): String = name + "⁺"

  /** Attach a negative flag to a name */
  protected def toNegative(name: String): String = name + "⁻"

  /** Rename as attack variable relative to some variable name */
  protected def attack(childName: String): String => String = name => "att{" + name + "," + childName + "}"

  /** Rename as support variable relative to some variable name */
  protected def support(childName: String): String => String = name => "sup{" + name + "," + childName + "}"

  /** Subscript for edge variables bridging the layers E and A */
  protected def eVarA(link: (Variable, Variable)): String => String = name => {
    // For link (a, b) and name "x" this yields "x@(a,b),E,A"; the layer suffix keeps the four edge
    // families apart.
    val sub = "(" + link._1.name + "," + link._2.name + ")" + "," + "E" + "," + "A"
    subscript(sub)(name)
  }
    
    
  /** Subscript for edge variables bridging the layers E and S */
  protected def eVarS(link: (Variable, Variable)): String => String = name => {
    val sub = "(" + link._1.name + "," + link._2.name + ")" + "," + "E" + "," + "S"
    subscript(sub)(name)
  }

  /** Subscript for edge variables bridging the layers A and A */
  protected def aVarA(link: (Variable, Variable)): String => String = name => {
    // Same shape as eVarA with layers A, A: (a, b) and "x" give "x@(a,b),A,A".
    val sub = "(" + link._1.name + "," + link._2.name + ")" + "," + "A" + "," + "A"
    subscript(sub)(name)
  }

  /** Subscript for edge variables bridging the layers A and S */
  protected def aVarS(link: (Variable, Variable)): String => String = name => {
    val sub = "(" + link._1.name + "," + link._2.name + ")" + "," + "A" + "," + "S"
    subscript(sub)(name)
  }

  /**
   * Builds a named variable such as "a-ATT-b"; unlike Adf.attacks it does not test link
   * membership.
   */
  protected def attacks(s1: Variable, s2: Variable): Variable = Variable(s1.name + "-ATT-" + s2.name)

  protected def supports(s1: Variable, s2: Variable): Variable = Variable(s1.name + "-SUPP-" + s2.name)

  /**
   * pair(b)("a") gives "a-4-b"; the two-argument form renames s1 through it.
   */
  protected def pair(s2: Variable): String => String = s1Name => s1Name + "-4-" + s2.name
  protected def pair(s1: Variable, s2: Variable): Variable = s1.rename(pair(s2))

}
