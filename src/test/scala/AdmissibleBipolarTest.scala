import org.junit.Test
import org.junit.Assert._

class AdmissibleBipolarTest {

  // a: ⊤, b: ¬a with a attacking b, c: a with a supporting c
  val bipolar = Run.dir + "bipolar.dl"

  @Test def credulousAcceptanceAgreesWithAdmissible(): Unit =
    for ((s, accepted) <- Seq("a" -> true, "b" -> false, "c" -> true)) {
      assertEquals(s, accepted, Run.solve("-adm-bipolar", "-cred", s, bipolar))
      assertEquals(s, accepted, Run.solve("-adm", "-cred", s, bipolar))
    }

  @Test def semantics(): Unit = assertTrue(Run.solve("-adm-bipolar", bipolar))

  @Test def plainCredulousPrefixNamesEveryVariable(): Unit =
    Run.assertPrefixNamesEveryVariable(Run.output("-adm-bipolar", "-cred", "a", bipolar))
}
