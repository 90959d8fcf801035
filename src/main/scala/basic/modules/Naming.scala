package basic
package modules

import qbf.Variable

/** The renaming helpers that build variable names, shared by the modules and the encodings. */
trait Naming {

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

}
