import org.junit.Test
import org.junit.Assert._

class StableTest {

  // Per file: whether a stable model exists, and per statement whether it is credulously and
  // skeptically accepted, by hand.
  val answers = Seq(
    // models {a, c, e} and {a, e}; only {a, e} is stable, since c supports only itself
    "adf.dl" -> (true, Map("a" -> (true, true), "b" -> (false, false), "c" -> (false, false), "d" -> (false, false),
      "e" -> (true, true))),
    // stable models {a} and {b}; the link from a to b is not declared
    "two.dl" -> (true, Map("a" -> (true, false), "b" -> (true, false))),
    // the model {a, b} is not stable: the grounded interpretation of its reduct decides nothing;
    // the link from a to b is not declared
    "none.dl" -> (false, Map("a" -> (false, true), "b" -> (false, true))))

  def assertAnswers(semantics: String): Unit = for ((file, (exists, statements)) <- answers) {
    val path = Run.dir + file
    assertEquals(file, exists, Run.solve(semantics, path))
    for ((s, (credulous, skeptical)) <- statements) {
      assertEquals(file + " " + s, credulous, Run.solve(semantics, "-cred", s, path))
      assertEquals(file + " " + s, !credulous, Run.solve(semantics, "-cred", s, "-dual", path))
      assertEquals(file + " " + s, skeptical, Run.solve(semantics, "-skept", s, path))
      assertEquals(file + " " + s, !skeptical, Run.solve(semantics, "-skept", s, "-dual", path))
    }
  }

  @Test def stableAnswers(): Unit = assertAnswers("-stb")

  @Test def bipolarStableAnswers(): Unit = assertAnswers("-stb-bipolar")

  @Test def plainPrefixesNameEveryVariable(): Unit =
    for (semantics <- Seq("-stb", "-stb-bipolar"); task <- Seq("-cred", "-skept"); dual <- Seq(Nil, List("-dual")))
      Run.assertPrefixNamesEveryVariable(Run.output(Seq(semantics, task, "a", Run.dir + "two.dl") ++ dual: _*))
}
