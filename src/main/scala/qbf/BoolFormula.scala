/*
 * Represents quantifier-free propositional formulas as an immutable tree of case classes and turns
 * them into clause form for output. Rewriting methods remove implication, biconditional and
 * exclusive or (eliminateImpIffXor), push negations inward (nnf), and distribute disjunction over
 * conjunction (cnf). The three definitional encodings, tseitin, tseitin2 and circuit, pass an
 * immutable map from subformulas to fresh variables, together with a counter, through every
 * recursive call. The returned map and counter must be fed into the next call so that names stay
 * unique and shared subformulas share one variable. Fresh variables are named by the counter's
 * decimal string. The list and print methods flatten a CNF tree into clauses and write them as
 * text or DIMACS lines.
 */
package qbf
import java.io.PrintWriter
import util.misc._
import util.globalVars._

/**
  * This is the class for the input formula - a boolean formula with no quantifiers.
  */
abstract class BoolFormula {

  /**
   * The result is a Set, so a variable used several times appears once; rename passes this set to
   * renameOnSet so every variable gets renamed.
   */
  def vars: Set[Variable]

  /**
   * Rewrites Imp, Iff and XOr into And, Or and Neg, recursing until none remain. Negations are
   * left where they are, so the result is not yet in NNF. Example: Imp(a, b) becomes Or(Neg(a),
   * b), whose children then pass through unchanged.
   */
  def eliminateImpIffXor(): BoolFormula = this match {

    case Neg(Variable(_)) | Variable(_) | TrueConst() | FalseConst() =>
      this
    case Imp(f1, f2) =>
      (Or(Neg(f1), f2)).eliminateImpIffXor()
    case Neg(Imp(f1, f2)) =>
      And(f1, Neg(f2)).eliminateImpIffXor
    case Iff(f1, f2) =>
      Or(And(f1, f2), And(Neg(f1), Neg(f2))).eliminateImpIffXor()
    // Uses ¬(f1 ⇔ f2) ≡ (¬f1 ⇔ f2); the recursive call then expands the new Iff through the case
    // above.
    case Neg(Iff(f1, f2)) =>
      (Iff(Neg(f1), f2)).eliminateImpIffXor()
    // f1 ⊕ f2 becomes (f1 ∨ f2) ∧ ¬(f1 ∧ f2); the negated And stays here and is only pushed down
    // later by nnf.
    case XOr(f1, f2) =>
      And(Or(f1, f2), Neg(And(f1, f2))).eliminateImpIffXor()
    // Remaining negations (double negation, negated And, Or, XOr or constant) keep their Neg, and
    // only the inner formula is rewritten.
    case Neg(f1) =>
      Neg(f1.eliminateImpIffXor())
    case Or(f1, f2) =>
      (Or(f1.eliminateImpIffXor(), f2.eliminateImpIffXor()))
    case And(f1, f2) =>
      (And(f1.eliminateImpIffXor(), f2.eliminateImpIffXor()))
  }

  /**
   * Pushes negations down to variables and folds ¬⊤ and ¬⊥. Imp is removed, but Iff and XOr
   * survive as connectives, and negated ones turn into Iff. Example: Neg(And(a, Neg(b))) becomes
   * Or(Neg(a), b).
   */
  def nnf(): BoolFormula = this match {

    // Double negations cancel before any other Neg case applies, so Neg(Neg(Neg(a))) reduces to
    // Neg(a).
    case Neg(Neg(f)) => f.nnf()
    case Neg(And(f1, f2)) => Or(Neg(f1).nnf(), Neg(f2).nnf())
    case Neg(Or(f1, f2)) => And(Neg(f1).nnf(), Neg(f2).nnf())
    case Neg(Imp(f1, f2)) => And(f1.nnf(), Neg(f2).nnf())
    // Uses ¬(f1 ⇔ f2) ≡ (f1 ⇔ ¬f2), so the output can still contain Iff; cnf, tseitin and tseitin2
    // accept it.
    case Neg(Iff(f1, f2)) => Iff(f1.nnf(), Neg(f2).nnf())
    // ¬(f1 ⊕ f2) ≡ (f1 ⇔ f2), so a negated XOr leaves no negation behind.
    case Neg(XOr(f1, f2)) => Iff(f1.nnf(), f2.nnf())
    case And(f1, f2) => And(f1.nnf(), f2.nnf())
    case Or(f1, f2) => Or(f1.nnf(), f2.nnf())
    case Imp(f1, f2) => Or(Neg(f1).nnf(), f2.nnf())
    case Iff(f1, f2) => Iff(f1.nnf(), f2.nnf())
    case XOr(f1, f2) => XOr(f1.nnf(), f2.nnf())
    // ¬⊤ and ¬⊥ do not match this pattern and are folded by the next two cases.
    case Neg(Variable(_)) | Variable(_) | TrueConst() | FalseConst() => this
    case Neg(TrueConst()) => FalseConst()
    case Neg(FalseConst()) => TrueConst()
    case _ =>
      throw Error(s"\nBoolFormula.nnf: unsuported input: " + toString + "\n")

  }
  
  /*
   * PRE: this is a disjunction
   * POST: an equivalent formula in which distributive law has been applied
   *
   * NOTE: Do not call this function directly. Use cnf(), instead
   */
  def distrib(): BoolFormula = this match {
    // The right operand is checked for a conjunction first, so with conjunctions on both sides the
    // right one is split first. Example: Or(And(a, b), And(c, d)) gives And(Or(And(a, b),
    // c).distrib, Or(And(a, b), d).distrib). The next case then splits these into four clauses:
    // (a∨c), (b∨c), (a∨d), (b∨d).
    case Or(p, And(q, r)) =>
      And((Or(p, q)).distrib(), (Or(p, r)).distrib())
    case Or(And(p, q), r) =>
      And((Or(p, r)).distrib(), (Or(q, r)).distrib())
    // Nothing below the top Or's direct children is distributed, so the operands must already be
    // in CNF, as cnf ensures.
    case _ => this
  }

  /*
   * PRE: the formula is in NNF
   * POST: a CNF formula
   */

  def cnf(): BoolFormula = this match {
    // Operands are converted first, so distrib only has to look one level down. Clause counts
    // multiply: two operands of two clauses each yield four clauses.
    case Or(p, q)                             => (Or(p.cnf, q.cnf)).distrib()
    case And(p, q)                            => And(p.cnf, q.cnf)
    // Rewritten as (¬p ∨ q) ∧ (¬q ∨ p) and normalised again with nnf, since Neg(p) over a compound
    // p is not NNF and would hit the error case.
    case Iff(p, q)                            => (And(Or(Neg(p), q), Or(Neg(q), p))).nnf().cnf()
    case XOr(p, q)                            => (And(Or(p, q), Neg(And(p, q)))).nnf().cnf()
    case Neg(Variable(n))                     => Neg(Variable(n))
    case Variable(n)                          => Variable(n)
    case TrueConst()                          => TrueConst()
    case FalseConst()                         => FalseConst()
    // Reached by Imp and by a Neg over anything but a variable, such as Neg(And(...)) or ¬⊤, so
    // input must come from nnf.
    case _ => throw Error("\ncnf: " + this.toString + " not in nnf\n")
  }

  /*
   * Renames the variables in the formula based on renamingScheme 
   */
  def rename(renamingScheme: String => String): BoolFormula = this.renameOnSet(this.vars, renamingScheme)

  /*
   * Renames the variables in the formula *that are in set* based on renamingScheme 
   */
  def renameOnSet(set: Set[Variable], renamingScheme: String => String): BoolFormula = this match {
    // Membership uses case-class equality, which compares names, so every occurrence of a name is
    // treated alike; variables outside the set are rebuilt unchanged.
    case Variable(n) => if (set.contains(Variable(n))) Variable(renamingScheme(n)) else Variable(n)
    case TrueConst() | FalseConst() => this
    case Neg(p) => Neg(p.renameOnSet(set, renamingScheme))
    case Or(p, q) => Or(p.renameOnSet(set, renamingScheme), q.renameOnSet(set, renamingScheme))
    case And(p, q) => And(p.renameOnSet(set, renamingScheme), q.renameOnSet(set, renamingScheme))
    case Imp(p, q) => Imp(p.renameOnSet(set, renamingScheme), q.renameOnSet(set, renamingScheme))
    case Iff(p, q) => Iff(p.renameOnSet(set, renamingScheme), q.renameOnSet(set, renamingScheme))
    case XOr(p, q) => XOr(p.renameOnSet(set, renamingScheme), q.renameOnSet(set, renamingScheme))
    case _ => throw Error("BoolFormula:renameOnSet case analysis failed on " + this.toString)
  }

  /*
   * PRE: Formula is not nnf, defs is a map from subformulas to represnting variables, and counter is a counter for new variables
   * POST: a 3-tupple consisting of i) new equi-satisfiable formula in CNF; ii) an updated defs, and iii) an updated counter
   * 
   */
  def tseitin(defs: Map[BoolFormula, Variable], counter: Int): (BoolFormula, Map[BoolFormula, Variable], Int) = {

    /*
     * NOTE: We dissallow And, Or, and Not of constants as it makes no sense to use them directly.
     * Instead of And(p, TrueConst) we should use p
     * Instead of And(p, FalseConst) we should use False... and so on.
     */

    def makeOp(op: String, f1: BoolFormula, f2: BoolFormula): BoolFormula = op match {
      case "and" => And(f1, f2)
      case "or"  => Or(f1, f2)
      case "iff" => Iff(f1, f2)
      case  _    => throw Error("\nTseitin:makeOp: Should be And, Or or Iff\n")
    }
    // Puts a pair into a fixed order so that a commuted pair builds the same defs key. Names
    // compare as strings, so "9" sorts after "10". For distinct names, either argument order gives
    // the same result; e.g. (Variable("2"), Neg(Variable("5"))) becomes (¬5, 2).
    def order(fm1: BoolFormula, fm2: BoolFormula): (BoolFormula, BoolFormula) = (fm1, fm2) match {
      // Order the variables and negations of variables 
      // by the absolute value of their names (the largest goes first)
      case ((Variable(n1), Variable(n2))) => if (n1 > n2) (fm1, fm2) else (fm2, fm1)
      case ((Variable(n1), Neg(Variable(n2)))) => if (n1 > n2) (fm1, fm2) else (fm2, fm1)
      case ((Neg(Variable(n1)), Variable(n2))) => if (n1 > n2) (fm1, fm2) else (fm2, fm1)
      case ((Neg(Variable(n1)), Neg(Variable(n2)))) => if (n1 > n2) (fm1, fm2) else (fm2, fm1)
      // The only constants accepted are the mixed pair, ordered with ⊤ first; a constant paired
      // with a literal reaches the error below.
      case ((FalseConst(), TrueConst())) => (TrueConst(), FalseConst())
      case ((TrueConst(), FalseConst())) => (TrueConst(), FalseConst())
      case _                        => throw Error("\nTseitin:order: Wrong input\n")

    }

    // Tseitin system
    def defStepBin(
      op: String, 
      f1: BoolFormula, 
      f2: BoolFormula, 
      innerDefs: Map[BoolFormula, Variable], 
      innerCounter: Int): 
    (BoolFormula, Map[BoolFormula, Variable], Int) = {
      // The left operand is processed first, and the right starts from the defs and counter the
      // left returned. Fresh numbers are therefore handed out left to right, and a subformula
      // repeated on both sides gets one variable.
      val (fm1, defs1, counter1) = mainCNF(f1, innerDefs, innerCounter)
      val (fm2, defs2, counter2) = mainCNF(f2, defs1, counter1)

      val (fm3, fm4) = order(fm1, fm2)
      val defFm = makeOp(op, fm3, fm4)

      // Case classes compare and hash by structure, so an identical gate built earlier is found
      // here and its variable is reused.
      defs2.get(defFm) match {
        case Some(v) => (v, defs2, counter2)
        case None => {
          // The counter holds the last number used: from counter 3 the new variable is named "4"
          // and 4 is returned. A starting counter below an existing numeric variable name would
          // let a fresh name coincide with it.
          val newCounter = counter2 + 1
          val newVar = Variable(newCounter.toString)
          (newVar, defs2 + (defFm -> newVar), newCounter)
        }
      }

    }

    def defStepUn(
      f1: BoolFormula, 
      innerDefs: Map[BoolFormula, Variable], 
      innerCounter: Int): 
    (BoolFormula, Map[BoolFormula, Variable], Int) =

      innerDefs.get(f1) match {

        case Some(v) => (v, innerDefs, innerCounter)
        case None => {
          val newCounter = innerCounter + 1
          val newVar = Variable(newCounter.toString)
          (newVar, innerDefs + (f1 -> newVar), newCounter)
        }
      }
  
    // Maps one subformula to a single literal: each connective is replaced by its definition
    // variable, and literals and constants are returned as they are.
    def mainCNF(f: BoolFormula, defs: Map[BoolFormula, Variable], counter: Int):
    (BoolFormula, Map[BoolFormula, Variable], Int) = {
      f match {
        case And(f1, f2)                 => defStepBin("and", f1, f2, defs, counter)
        case Or(f1, f2)                  => defStepBin("or", f1, f2, defs, counter)
        case Iff(f1, f2)                 => defStepBin("iff", f1, f2, defs, counter)
        // nnf keeps XOr, so an XOr anywhere in the input throws here.
        case XOr(_, _) | Imp(_, _) => throw Error("Tseitin: " + f.toString + " has inocorrect formula type")
        case _ => (f, defs, counter)
      }
    }

    // Recurses with sfn on both sides, threading defs and counter, and rebuilds the connective
    // itself without giving it a variable.
    def subCNF(
      sfn: (BoolFormula, Map[BoolFormula, Variable], Int) => (BoolFormula, Map[BoolFormula, Variable], Int),
      op: String,
      f1: BoolFormula,
      f2: BoolFormula,
      defs: Map[BoolFormula, Variable],
      counter: Int): (BoolFormula, Map[BoolFormula, Variable], Int) = {

      val (fm1, defs1, counter1) = sfn(f1, defs, counter)
      val (fm2, defs2, counter2) = sfn(f2, defs1, counter1)
      (makeOp(op, fm1, fm2), defs2, counter2)

    }

    // Keeps a chain of Or nodes as an explicit clause; anything else inside it becomes one literal
    // via mainCNF. Example with empty defs and counter 0: Or(a, And(b, c)) gives Or(a, 1), defs
    // {And(c, b) -> 1} and counter 1.
    def orCNF(f: BoolFormula, defs: Map[BoolFormula, Variable], counter: Int):
    (BoolFormula, Map[BoolFormula, Variable], Int) = {
      f match {
        case Or(f1, f2) => subCNF(orCNF, "or", f1, f2, defs, counter)
        case _          => mainCNF(f, defs, counter)
      }
    }
    
    // Keeps the top chain of And nodes, so the result is a conjunction of clauses over original
    // and definition variables. The definitions themselves exist only in the returned map.
    def andCNF(f: BoolFormula, defs: Map[BoolFormula, Variable], counter: Int):
    (BoolFormula, Map[BoolFormula, Variable], Int) = {
      f match {
        case And(f1, f2) => subCNF(andCNF, "and", f1, f2, defs, counter)
        case _           => orCNF(f, defs, counter)
      }
    }

    // NNF leaves Neg only on variables and removes Imp, which matches the shapes mainCNF and order
    // accept.
    val thisInNNF = this.nnf()

    andCNF(thisInNNF, defs, counter)

  }

  /*
   * PRE: Formula is not nnf, defs is a map from subformulas to represnting variables, and counter is a counter for new variables
   * POST: a 3-tupple consisting of i) new equi-satisfiable formula in CNF; ii) an updated defs, and iii) an updated counter
   * 
   */
  def tseitin2(defs: Map[BoolFormula, Variable], counter: Int): (BoolFormula, Map[BoolFormula, Variable], Int) = {

    /*
     *  The second Tseitin implementation. This one also handles XOr and only accepts negations of variables
     *  
     */

    def makeOp(op: String, f1: BoolFormula, f2: BoolFormula): BoolFormula = op match {
      case "and" => And(f1, f2)
      case "or"  => Or(f1, f2)
      case "iff" => Iff(f1, f2)
      case "xor" => XOr(f1, f2)
      case  _    => throw Error("\nTseitin:makeOp: Should be And, Or, Iff, Xor\n")
    }
  
    // A constant may be paired with any operand here: it is moved to the second position and a
    // negated constant is folded. So (⊤, 3) and (3, ⊤) both give (3, ⊤), and (¬⊤, 3) gives (3, ⊥).
    def order(fm1: BoolFormula, fm2: BoolFormula): (BoolFormula, BoolFormula) = (fm1, fm2) match {
      // Order the variables and negations of variables 
      // by the absolute value of their names (the largest goes first)
      case ((Variable(n1), Variable(n2))) => if (n1 > n2) (fm1, fm2) else (fm2, fm1)
      case ((Variable(n1), Neg(Variable(n2)))) => if (n1 > n2) (fm1, fm2) else (fm2, fm1)
      case ((Neg(Variable(n1)), Variable(n2))) => if (n1 > n2) (fm1, fm2) else (fm2, fm1)
      case ((Neg(Variable(n1)), Neg(Variable(n2)))) => if (n1 > n2) (fm1, fm2) else (fm2, fm1)
      case ((TrueConst(), any)) => (any, TrueConst())
      case ((FalseConst(), any)) => (any, FalseConst())
      case ((Neg(TrueConst()), any)) => (any, FalseConst())
      case ((Neg(FalseConst()), any)) => (any, TrueConst())
      case ((any, TrueConst())) => (any, TrueConst())
      case ((any, FalseConst())) => (any, FalseConst())
      case ((any, Neg(TrueConst()))) => (any, FalseConst())
      case ((any, Neg(FalseConst()))) => (any, TrueConst())
      case _                        => throw Error("\nTseitin:order: Wrong input with " + fm1.toString + " and " + fm2.toString)
    }

    // Tseitin system
    def defStepBin(
      op: String, 
      f1: BoolFormula, 
      f2: BoolFormula, 
      innerDefs: Map[BoolFormula, Variable], 
      innerCounter: Int): 
    (BoolFormula, Map[BoolFormula, Variable], Int) = {
      val (fm1, defs1, counter1) = mainCNF(f1, innerDefs, innerCounter)
      val (fm2, defs2, counter2) = mainCNF(f2, defs1, counter1)

      val (fm3, fm4) = order(fm1, fm2)
      // For xor the key is XOr(fm3, fm4), so XOr gates are shared just like And, Or and Iff gates.
      val defFm = makeOp(op, fm3, fm4)

      defs2.get(defFm) match {
        case Some(v) => (v, defs2, counter2)
        case None => {
          val newCounter = counter2 + 1
          val newVar = Variable(newCounter.toString)
          (newVar, defs2 + (defFm -> newVar), newCounter)
        }
      }

    }

    def defStepUn(
      f1: BoolFormula, 
      innerDefs: Map[BoolFormula, Variable], 
      innerCounter: Int): 
    (BoolFormula, Map[BoolFormula, Variable], Int) =

      innerDefs.get(f1) match {

        case Some(v) => (v, innerDefs, innerCounter)
        case None => {
          val newCounter = innerCounter + 1
          val newVar = Variable(newCounter.toString)
          (newVar, innerDefs + (f1 -> newVar), newCounter)
        }
      }
  
    def mainCNF(f: BoolFormula, defs: Map[BoolFormula, Variable], counter: Int):
    (BoolFormula, Map[BoolFormula, Variable], Int) = {
      f match {
        case And(f1, f2)                 => defStepBin("and", f1, f2, defs, counter)
        case Or(f1, f2)                  => defStepBin("or", f1, f2, defs, counter)
        case Iff(f1, f2)                 => defStepBin("iff", f1, f2, defs, counter)
        // XOr survives nnf, so here it becomes a definition variable like the other binary
        // connectives.
        case XOr(f1, f2)                 => defStepBin("xor", f1, f2, defs, counter)
        case Imp(_, _) => throw Error("Tseitin: " + f.toString + " has incorrect formula type")
        case Neg(Variable(_)) | Variable(_) | TrueConst() | FalseConst() => (f, defs, counter)
        case _ => throw Error("\nBoolFormula:tseitin2:mainCNF: Unexpected input: " + f.toString + "\n")
      }
    }
  
    def subCNF(
      sfn: (BoolFormula, Map[BoolFormula, Variable], Int) => (BoolFormula, Map[BoolFormula, Variable], Int),
      op: String,
      f1: BoolFormula,
      f2: BoolFormula,
      defs: Map[BoolFormula, Variable],
      counter: Int): (BoolFormula, Map[BoolFormula, Variable], Int) = {

      val (fm1, defs1, counter1) = sfn(f1, defs, counter)
      val (fm2, defs2, counter2) = sfn(f2, defs1, counter1)
      (makeOp(op, fm1, fm2), defs2, counter2)

    }

    def orCNF(f: BoolFormula, defs: Map[BoolFormula, Variable], counter: Int):
    (BoolFormula, Map[BoolFormula, Variable], Int) = {
      f match {
        case Or(f1, f2) => subCNF(orCNF, "or", f1, f2, defs, counter)
        case _          => mainCNF(f, defs, counter)
      }
    }
    
    def andCNF(f: BoolFormula, defs: Map[BoolFormula, Variable], counter: Int):
    (BoolFormula, Map[BoolFormula, Variable], Int) = {
      f match {
        case And(f1, f2) => subCNF(andCNF, "and", f1, f2, defs, counter)
        case _           => orCNF(f, defs, counter)
      }
    }

    // Walks the clause list left to right and gives each clause its own variable, reusing one
    // already in defs. It builds a left-nested And of those variables in expr; ⊤ marks the empty
    // accumulator, so the first variable replaces it. Example with empty defs and counter 0:
    // [Or(a, b), c] maps Or(a, b) to 1 and c to 2, giving expr And(1, 2) and counter 2. The
    // returned list is Nil.
    def makeExpressionsForConjuncts(conjuncts: List[BoolFormula], defs: Map[BoolFormula, Variable], counter: Int, expr: BoolFormula) :
    (List[BoolFormula], Map[BoolFormula, Variable], Int, BoolFormula) = conjuncts match {

      // The last clause ends the recursion; since this case comes before the general one, Nil is
      // reached only when the given list was empty.
      case (disjunct::Nil) => {
        defs.get(disjunct) match {
          case Some(v) => {
            if (expr == TrueConst()) (Nil, defs, counter, v) else (Nil, defs, counter, And(expr, v))
          }
          case None => {
              val newCounter = counter + 1
              val newVar = Variable(newCounter.toString)
              if (expr == TrueConst()) (Nil, defs + (disjunct -> newVar), newCounter, newVar) else (Nil, defs + (disjunct -> newVar), newCounter, And(expr, newVar))
            }
          }
      }
      case (disjunct::xs) => {
        defs.get(disjunct) match {
          case Some(v) => { 
                          if (expr == TrueConst()) makeExpressionsForConjuncts(xs, defs, counter, v) else makeExpressionsForConjuncts(xs, defs, counter, And(expr, v))
                        }
          case None => {
                        val newCounter = counter + 1
                        val newVar = Variable(newCounter.toString)
                        if (expr == TrueConst()) makeExpressionsForConjuncts(xs, defs + (disjunct -> newVar), newCounter, newVar) else makeExpressionsForConjuncts(xs, defs + (disjunct -> newVar), newCounter, And(expr, newVar))
                        }
                        }
                        }
      // conjunctsAsList never returns an empty list, so only a direct call with Nil gets here.
      case Nil => throw Error("tseitin2: reached nil case in makeExpressionsForConjuncts")
    }

    // Gives the whole conjunction one more variable, so the formula becomes a single variable and
    // everything else lives in defs. Continuing the example, And(1, 2) becomes 3 with counter 3.
    // With a single clause, expr is already that clause's variable, say 1, and Variable("1")
    // itself is then mapped to 2.
    def makeTopExpression(f: BoolFormula, defs: Map[BoolFormula, Variable], counter: Int): (BoolFormula, Map[BoolFormula, Variable], Int) = {
      val (_, newDefs, newCounter, expr) = makeExpressionsForConjuncts(f.conjunctsAsList, defs, counter, TrueConst())

      newDefs.get(expr) match {
        case Some(v) => (v, newDefs, newCounter)
        case None => {
          val newCounter2 = newCounter + 1
          val newVar = Variable(newCounter2.toString)
          (newVar, newDefs + (expr -> newVar), newCounter2)
        }
      }
    }

    // Tracing only; the flag comes through the wildcard util imports and does not change the
    // result.
    if (debugTransformations) println("Entering tseitin2 with " + this.toString + "\n")

    val thisInNNF = this.nnf()

    if (debugTransformations) println("Result of nnf: " + thisInNNF.toString + "\n")

    // make a CNF with top-level disjunctions and/or nested disjunctions of subformulas or variables

    val (mainFormula, resultingDefs, counter1) = andCNF(thisInNNF, defs, counter)

    if (debugTransformations) {
      println("\nAfter andCNF: \n")
      println("\n mainFormula: " + mainFormula.toString + "\n")
      println("\n Map: \n")
      resultingDefs.foreach({ m => println(m._1.toString + "-->" + m._2.toString) })
      println("\nCounter: " + counter1.toString + "\n")
    }
    
    // make a conjunction of disjunctions of variables

    val result = makeTopExpression(mainFormula, resultingDefs, counter1)

    if (debugTransformations) {
      println("\nAfter makeTopExpression: \n")
      println("\n mainFormula: " + result._1.toString + "\n")
      println("\n Map: \n")
      result._2.foreach({ m => println(m._1.toString + "-->" + m._2.toString) })
      println("\nCounter: " + result._3.toString + "\n")
    }

    // The first component is one variable; the returned defs are needed to recover what it and
    // every other fresh variable stand for, and the counter is needed to continue numbering.
    result

  }
  
  /**
   * Builds gates without calling nnf: each maximal chain of And or of Or nodes becomes one gate,
   * and each Neg over a compound becomes a gate over the child's variable. Operands are not
   * ordered, so And(a, b) and And(b, a) get separate gates. Example with counter 0: And(a, And(b,
   * Or(c, d))) maps Or(c, d) to 1 and And(a, And(b, 1)) to 2, returning 2.
   */
  def circuit(gates: Map[BoolFormula, Variable], counter: Int) : (BoolFormula, Map[BoolFormula, Variable], Int) = {

    // processing for "circuit" version of Tseitin

    def makeOp(op: String, f1: BoolFormula, f2: BoolFormula): BoolFormula = op match {
      case "and" => And(f1, f2)
      case "or"  => Or(f1, f2)
      case  _    => throw Error("\nCircuit:makeOp: Should be a string correspnding to and or or\n")
    }
  
    // Recursing through the passed function keeps nested nodes of the same connective in one gate;
    // the first node of another kind goes back to circuit and becomes a variable.
    def makeGateExprSub(
      makeGateExpr: (BoolFormula, Map[BoolFormula, Variable], Int) => (BoolFormula, Map[BoolFormula, Variable], Int), 
      op: String,
      f1: BoolFormula,
      f2: BoolFormula,
      gates: Map[BoolFormula, Variable],
      counter: Int): (BoolFormula, Map[BoolFormula, Variable], Int) = {
    
        val (fm1, gates1, counter1) = makeGateExpr(f1, gates, counter)
        val (fm2, gates2, counter2) = makeGateExpr(f2, gates1, counter1)
        (makeOp(op, fm1, fm2), gates2, counter2)
    }
  
    def makeAndGateExpr (f: BoolFormula, gates: Map[BoolFormula, Variable], counter: Int):
    (BoolFormula, Map[BoolFormula, Variable], Int) = {
      f match {
        case And(f1, f2) => makeGateExprSub(makeAndGateExpr, "and", f1, f2, gates, counter)
        case _           => f.circuit(gates, counter)
      }
    }
  
    def makeOrGateExpr (f: BoolFormula, gates: Map[BoolFormula, Variable], counter: Int):
    (BoolFormula, Map[BoolFormula, Variable], Int) = {
      f match {
        case Or(f1, f2) => makeGateExprSub(makeOrGateExpr, "or", f1, f2, gates, counter)
        case _           => f.circuit(gates, counter)
      }
    }
  
    // Gates are shared by structural equality of the gate formula; a new gate is named counter +
    // 1.
    def updateGates(
        gates: Map[BoolFormula, Variable], 
        gateFormula: BoolFormula, 
        counter: Int) : (BoolFormula, Map[BoolFormula, Variable], Int) = {
    
      gates.get(gateFormula) match {
        case Some(v) => (v, gates, counter)
        case None => {
          val newCounter = counter + 1
          val newGateVar = Variable(newCounter.toString)
          (newGateVar, gates + (gateFormula -> newGateVar), newCounter)
        }
      }
    
    }

    this match {
      case Variable(_) | Neg(Variable(_)) | TrueConst() | FalseConst() => (this, gates, counter) 
      // E.g. Neg(Neg(a)): the inner a passes through, and then Neg(a) itself becomes a gate.
      case Neg(f1) => {
        val (gateVar, gates1, counter1) = f1.circuit(gates, counter) 
        updateGates(gates1, Neg(gateVar), counter1)
      }
      case And(f1, f2) => {
        // The whole formula is passed, not f1 and f2, so the And chain starting here is flattened
        // into one gate.
        val (andGate, gates1, counter1) = makeAndGateExpr(this, gates, counter)
        updateGates(gates1, andGate, counter1)
      }
      case Or(f1, f2) => {
        val (orGate, gates1, counter1) = makeOrGateExpr(this, gates, counter)
        updateGates(gates1, orGate, counter1)
      }
      // Imp, Iff and XOr throw here; eliminateImpIffXor produces input without them.
      case _ => throw Error("Circuit: failed with " + this + " incorrect formula type") 
    }
  }

  /*
   * prints out conjuncts, one on a line - used for producing tptp format, for example
   */
  def printConjuncts(printer: PrintWriter): Unit = this match {

    // Conjuncts are printed left to right whatever the And nesting, each with toString.
    case And(f1, f2) => { f1.printConjuncts(printer); f2.printConjuncts(printer) }
    case _           => printer.println(this.toString)

  }

  /*
   * makes a list of clauses
   * assumes that the formula is in CNF
   */
  def conjunctsAsList : List[BoolFormula] = this match {
    // Flattens nested Ands left to right: And(And(a, b), c) gives [a, b, c]. A non-And gives a
    // one-element list, so the result is never empty.
    case And(f1, f2) => f1.conjunctsAsList ++ f2.conjunctsAsList
    case _ => List(this)
  }
  
  /*
   * makes a list of clauses assumes that the formula is in CNF 
   * returns the number of conjuncts
   */
  def conjunctsToMutableList(list: scala.collection.mutable.MutableList[BoolFormula], numberOfConjuncts : Int) : Int = {
    
    this match {
      case And(f1, f2) => 
        {
          // The count is threaded from the left subtree into the right, so the result is the
          // starting value plus the number appended; And(a, And(b, c)) from 0 returns 3.
          val numberOfConjuncts1 = f1.conjunctsToMutableList(list, numberOfConjuncts)
          f2.conjunctsToMutableList(list, numberOfConjuncts1)
        }
      case _ => { list += this; return numberOfConjuncts + 1 }
    }
  }
    
  /*
   * makes a list of literals in a clause
   * also works for a single literal
   */
  def disjunctsAsList : List[BoolFormula] = this match {
    case Or(f1, f2) => f1.disjunctsAsList ++ f2.disjunctsAsList
    case _ => List(this)
  }
  
  /*
   * produces a dimacs string of a clause
   * assumes that the formula is a disjunction of literals
   */
  def clauseToDimacs(map : Map[Variable, Variable]) : String = this match {
    // ⊥ contributes no literal, so Or(Variable("3"), FalseConst()) yields "3 " with only a
    // trailing space.
    case FalseConst() => ""
    // A variable found in map prints under its mapped name, otherwise under its own; with x mapped
    // to 7, Neg(x) prints as -7.
    case Variable(name) => map.get(Variable(name)) match {case Some(Variable(name2)) => name2.toString case None => name.toString}
    case Neg(Variable(id)) => "-" + Variable(id).clauseToDimacs(map)
    case Or(f1, f2) => f1.clauseToDimacs(map) + " " +  f2.clauseToDimacs(map)
    // Anything other than Or, ⊥, a variable or a negated variable throws, including ⊤ and a nested
    // And.
    case  _ => throw Error("\n Error in clauseToDimacs: " + this.toString + " not a disjunction of literals \n")
  }
  
  def printConjunctsAsDimacs(printer: PrintWriter, map : Map[Variable, Variable]): Unit = this match {

    case And(f1, f2) => { f1.printConjunctsAsDimacs(printer, map); f2.printConjunctsAsDimacs(printer, map) }
    // Each top-level conjunct becomes one line of space-separated literals closed by 0.
    case _           => printer.println(this.clauseToDimacs(map) + " 0") // dimacs ends lines with 0

  }

  def toTPTP: String

}

// end BoolFormula

// BoolFormula constructors

case class Variable(name: String) extends BoolFormula {
  /**
   * Equality by name is what lets renameOnSet, defs lookups and the DIMACS map identify a
   * variable.
   */
  override def vars = Set(this)
  override def toString = name
  override def toTPTP = name

  /**
   * Renames directly instead of building the one-element set that renameOnSet would use; the
   * result is the same.
   */
  override def rename(renamingScheme: String => String) = Variable(renamingScheme(name))
}
/**
 * With no fields, every TrueConst() equals every other, which the expr == TrueConst() checks in
 * tseitin2 rely on.
 */
case class TrueConst() extends BoolFormula {
  override def vars = Set()
  override def toString = "\u22A4" // ⊤
  override def toTPTP = "$true"
}
case class FalseConst() extends BoolFormula {
  override def vars = Set()
  override def toString = "\u22A5"  // ⊥
  override def toTPTP = "$false"
}
case class Neg(f: BoolFormula) extends BoolFormula {
  override def vars = f.vars
  /**
   * No parentheses are added here because the binary nodes print their own, so Neg(And(a, b))
   * reads ¬(a ∧ b).
   */
  override def toString = "\u00AC" + f.toString
  override def toTPTP = "~" + f.toTPTP
}
/**
 * Structural equals and hashCode make identical subformulas the same Map key in the Tseitin and
 * circuit methods.
 */
case class And(f1: BoolFormula, f2: BoolFormula) extends BoolFormula {
  override def vars = f1.vars ++ f2.vars
  /**
   * Every binary node wraps itself in parentheses, so printed output never depends on operator
   * precedence.
   */
  override def toString = "(" + f1.toString + " \u2227 " + f2.toString + ")"
  override def toTPTP = "(" + f1.toTPTP + " & " + f2.toTPTP + ")"
}
case class Or(f1: BoolFormula, f2: BoolFormula) extends BoolFormula {
  override def vars = f1.vars ++ f2.vars
  override def toString = "(" + f1.toString + " \u2228 " + f2.toString + ")"
  override def toTPTP = "(" + f1.toTPTP + " | " + f2.toTPTP + ")"
}
case class Imp(f1: BoolFormula, f2: BoolFormula) extends BoolFormula {
  override def vars = f1.vars ++ f2.vars
  override def toString = "(" + f1.toString + " \u21D2 " + f2.toString + ")"
  override def toTPTP = "(" + f1.toTPTP + " => " + f2.toTPTP + ")"
}
case class Iff(f1: BoolFormula, f2: BoolFormula) extends BoolFormula {
  override def vars = f1.vars ++ f2.vars
  override def toString = "(" + f1.toString + " \u21D4 " + f2.toString + ")"
  override def toTPTP = "(" + f1.toTPTP + " <=> " + f2.toTPTP + ")"
}
case class XOr(f1: BoolFormula, f2: BoolFormula) extends BoolFormula {
  override def vars = f1.vars ++ f2.vars
  override def toString = "(" + f1.toString + " \u2295 " + f2.toString + ")"
  override def toTPTP = "(" + f1.toTPTP + " xor " + f2.toTPTP + ")"
}

// end BoolFormula constructors
