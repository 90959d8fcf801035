import java.io.{ ByteArrayOutputStream, PrintStream, PrintWriter, StringWriter }

import org.junit.Assert._

/** Runs the program as a user does, and reads its output as a QBF solver would. */
object Run {

  val dir = "src/test/resources/"

  /** The exit status, standard output and standard error of a run. */
  def apply(args: String*): (Int, String, String) = {
    val out = new StringWriter
    val err = new ByteArrayOutputStream
    val stderr = System.err
    System.setErr(new PrintStream(err, true, "UTF-8"))
    try {
      val status = Main.run(args.toArray, new PrintWriter(out))
      (status, out.toString, err.toString("UTF-8"))
    } finally System.setErr(stderr)
  }

  /** The standard output of a run that must succeed. */
  def output(args: String*): String = {
    val (status, out, err) = apply(args: _*)
    assertEquals(err, 0, status)
    out
  }

  /** depqbf's answer on the QDIMACS that the run writes: exit status 10 true, 20 false. */
  def solve(args: String*): Boolean = {
    val depqbf = new ProcessBuilder("depqbf").redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    depqbf.getOutputStream.write(output(args :+ "-qdimacs": _*).getBytes("UTF-8"))
    depqbf.getOutputStream.close()
    depqbf.waitFor() match {
      case 10 => true
      case 20 => false
      case status => throw new AssertionError("depqbf ended with " + status + " on " + args.mkString(" "))
    }
  }

  /** The truth of a QCIR-G14 text, trying every assignment of its quantified variables. */
  def qcir(text: String): Boolean = {
    val Block = """(exists|forall)\((.*)\)""".r
    val Output = """output\((-?\d+)\)""".r
    val Gate = """(\d+)=(and|or)\((.*)\)""".r
    def literals(s: String) = if (s.isEmpty) Nil else s.split(",").toList.map(_.toInt)
    val lines = text.split("\n").map(_.replace(" ", "")).toList
    assertEquals("#QCIR-G14", lines.head)
    val blocks = lines.collect { case Block(q, vs) => (q == "exists", literals(vs)) }
    val output = lines.collect { case Output(g) => g.toInt }.head
    val gates = lines.collect { case Gate(g, op, ls) => g.toInt -> (op == "and", literals(ls)) }.toMap
    def value(assignment: Map[Int, Boolean])(l: Int): Boolean = (gates.get(l.abs) match {
      case Some((true, ls)) => ls.forall(value(assignment))
      case Some((false, ls)) => ls.exists(value(assignment))
      case None => assignment(l.abs)
    }) != (l < 0)
    def quantify(blocks: List[(Boolean, List[Int])], assignment: Map[Int, Boolean]): Boolean = blocks match {
      case Nil => value(assignment)(output)
      case (_, Nil) :: rest => quantify(rest, assignment)
      case (exists, v :: vs) :: rest =>
        def branch(b: Boolean) = quantify((exists, vs) :: rest, assignment + (v -> b))
        if (exists) branch(true) || branch(false) else branch(true) && branch(false)
    }
    quantify(blocks, Map())
  }

  /** Asserts that the prefix lines of a plain-text QBF quantify every variable of its formula. */
  def assertPrefixNamesEveryVariable(text: String): Unit = {
    val (prefix, formula) = text.split("\n").toList.partition(l => l.startsWith("∃") || l.startsWith("∀"))
    val quantified = prefix.flatMap(_.split(" ").tail).toSet
    val used = """\[[^\]]*\]""".r.findAllIn(formula.mkString).toSet
    assertTrue(text, used.nonEmpty && (used -- quantified).isEmpty)
  }
}
