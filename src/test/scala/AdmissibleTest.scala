/*
 * Runs Main end to end on adf.dl. Statement answers come from depqbf, and QCIR output is evaluated
 * with Run.qcir. The plain-text prefix is checked, and so is how QDIMACS output numbers its
 * variables. Bad inputs must give status 1 and a message.
 */
import org.junit.Test
import org.junit.Assert._

class AdmissibleTest {

  // a: ⊤, b: ¬a, c: c, d: ⊥, e: ¬(a ∧ d)
  val adf = Run.dir + "adf.dl"

  @Test def credulousAcceptanceAndItsDual(): Unit =
    for ((s, accepted) <- Seq("a" -> true, "b" -> false, "c" -> true, "d" -> false, "e" -> true)) {
      assertEquals(s, accepted, Run.solve("-adm", "-cred", s, adf))
      // The dual QBF is true exactly when the plain one is false, so each answer flips.
      assertEquals(s, !accepted, Run.solve("-adm", "-cred", s, "-dual", adf))
    }

  // The interpretation that decides nothing is admissible, so no statement is skeptically accepted.
  @Test def skepticalAcceptance(): Unit = assertFalse(Run.solve("-adm", "-skept", "a", adf))

  @Test def semantics(): Unit = assertTrue(Run.solve("-adm", adf))

  @Test def qcirOfTheSemanticsAndOfCredulousAcceptance(): Unit = {
    assertTrue(Run.qcir(Run.output("-adm", "-qcir", adf)))
    assertTrue(Run.qcir(Run.output("-adm", "-cred", "a", "-qcir", adf)))
    // d's condition is ⊥, so no admissible interpretation makes d true.
    assertFalse(Run.qcir(Run.output("-adm", "-cred", "d", "-qcir", adf)))
    assertTrue(Run.qcir(Run.output("-adm", "-cred", "e", "-qcir", adf)))
  }

  @Test def plainCredulousPrefixNamesEveryVariable(): Unit =
    Run.assertPrefixNamesEveryVariable(Run.output("-adm", "-cred", "a", adf))

  @Test def qdimacsNumbersNamedVariablesThenLabels(): Unit = {
    val lines = Run.output("-stb", "-cred", "a", "-qdimacs", adf).split("\n").toList.filter(_.nonEmpty)
    // The header gives the number of variables and then the number of clauses.
    val List("p", "cnf", variables, clauses) = lines.head.split(" ").toList
    val (prefix, body) = lines.tail.partition(l => l.startsWith("e") || l.startsWith("a"))
    assertEquals(clauses.toInt, body.size)
    // Each clause ends in its only 0, and every literal lies within the declared variable range.
    assertTrue(body.forall(c => c.endsWith(" 0") && c.split(" ").init.forall(l => l != "0" && l.toInt.abs <= variables.toInt)))
    // tail.init drops the leading "e" or "a" and the closing 0 of each block.
    val blocks = prefix.map(_.split(" ").toList.tail.init.map(_.toInt))
    // Every integer from 1 to the variable count is quantified, and each exactly once.
    assertEquals((1 to variables.toInt).toList, blocks.flatten.sorted)
    // The last block holds the Tseitin labels, which follow the named variables directly: with
    // named variables 1–6 and labels 7–12, 6 + 1 = 7.
    assertEquals(blocks.init.flatten.max + 1, blocks.last.min)
  }

  @Test def errorsEndWithStatusOneAndAMessage(): Unit =
    for ((args, message) <- Seq(
      Seq("-adm", "-cred", "a", "-qdimacs", Run.dir + "missing.dl") -> "Input file does not exist",
      Seq("-adm", "-cred", "a", "-qdimacs", Run.dir + "broken.dl") -> "Error parsing input file",
      Seq("-adm", "-cred", "x", "-qdimacs", adf) -> "Statement x is not in the input file",
      Seq("-stb", "-qcir", adf) -> "encodingCircuitToQCIR: method undefined",
      Seq("-adm", adf) -> Main.usage,
      Seq("-cred", "a", "-qdimacs", adf) -> Main.usage,
      Seq("-adm", "-dual", "-qdimacs", adf) -> Main.usage,
      Seq("-adm", "-skept", "a", "-qcir", adf) -> Main.usage)) {
      val (status, out, err) = Run(args: _*)
      // A failing run writes nothing to the output; the joined args name the failing case.
      assertEquals(args.mkString(" "), (1, ""), (status, out))
      assertTrue(err, err.contains(message))
    }
}
