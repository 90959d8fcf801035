package basic
package modules

import util.misc.Error
import qbf.{ BoolFormula, Variable, And, TrueConst }
import adf.{ Adf }

/** Superclass of all Basic Modules.
 *  
 *  Offers some basic methods used in many Modules.
 */
abstract class BasicModule(adf: Adf) extends Naming {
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
