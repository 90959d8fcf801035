/*
 * Turns command-line arguments into one QBF for the ADF in a file and writes it to a given writer.
 * parse folds the arguments into Options, and run rejects combinations it cannot serve by printing
 * usage and returning 1. Otherwise run parses the file, builds the chosen encoding with priming 1,
 * numbers its variables, and calls the encoding method that matches task, format and dual. A
 * misc.Error becomes its message on standard error and status 1, and the writer is flushed whether
 * or not that happens.
 */
import java.io.{ OutputStreamWriter, PrintWriter }

import adf.Adf
import encodings._
import parsers.DlParser
import qbf.Variable
import util.{ globalVars, misc }

/** The start: writes the QBF that the arguments pick for the ADF in FILE to standard output. */
object Main {

  val usage: String = "usage: java -jar <jar> (-adm | -adm-bipolar | -stb | -stb-bipolar) " +
    "[-cred S | -skept S] [-dual] [-qdimacs | -qcir] [-debug] FILE"

  /**
   * Each flag maps to a constructor that takes the ADF and the priming.
   */
  private val semantics: Map[String, (Adf, Int) => Encoding] = Map(
    "-adm" -> (new Admissible(_, _)),
    "-adm-bipolar" -> (new AdmissibleBipolar(_, _)),
    "-stb" -> (new Stable1(_, _)),
    "-stb-bipolar" -> (new Stable1Bipolar2(_, _)))

  private case class Options(semantics: Option[String] = None, task: Option[(String, String)] = None,
    dual: Boolean = false, format: Option[String] = None, debug: Boolean = false, file: Option[String] = None)

  /**
   * Semantics, task, format and file may each be set only once, so a repeat such as "-adm -adm f"
   * falls through to the last case and gives None. "-dual" and "-debug" may repeat. The word after
   * -cred or -skept is taken as the statement even if it starts with "-".
   */
  private def parse(args: List[String], o: Options): Option[Options] = args match {
    case Nil => Some(o)
    case s :: rest if semantics.contains(s) && o.semantics.isEmpty => parse(rest, o.copy(semantics = Some(s)))
    case (t @ ("-cred" | "-skept")) :: s :: rest if o.task.isEmpty => parse(rest, o.copy(task = Some((t, s))))
    case "-dual" :: rest => parse(rest, o.copy(dual = true))
    case (f @ ("-qdimacs" | "-qcir")) :: rest if o.format.isEmpty => parse(rest, o.copy(format = Some(f)))
    case "-debug" :: rest => parse(rest, o.copy(debug = true))
    case f :: rest if !f.startsWith("-") && o.file.isEmpty => parse(rest, o.copy(file = Some(f)))
    case _ => None
  }

  def main(args: Array[String]): Unit =
    // UTF-8 is set so that the ∃, ∀, ⁺ and ⁻ of the plain-text output are written intact.
    sys.exit(run(args, new PrintWriter(new OutputStreamWriter(System.out, "UTF-8"))))

  /** Writes what args ask for to out and returns the exit status. */
  def run(args: Array[String], out: PrintWriter): Int = parse(args.toList, Options()).filter(o =>
    o.semantics.nonEmpty && o.file.nonEmpty && (o.task.nonEmpty || o.format.nonEmpty) && (!o.dual || o.task.nonEmpty) &&
      !(o.format.contains("-qcir") && (o.dual || o.task.exists(_._1 == "-skept")))) match {
    // The filter requires a semantics and a file, plus a task or a format. -dual needs a task, and
    // -qcir goes with neither -dual nor -skept.
    case None =>
      System.err.println(usage)
      1
    case Some(o) =>
      try {
        globalVars.debugTransformations = o.debug
        val adf = new DlParser().parseDlFile(o.file.get)
        val encoding = semantics(o.semantics.get)(adf, 1)
        // Only the count of named variables is passed on; the writers rebuild the map themselves,
        // numbering from 1.
        val (_, counter) = encoding.generateMapToIntegerVars(0)
        o.task match {
          case None if o.format.contains("-qdimacs") => encoding.encodingTseitinToDimacs(Map(), counter, out)
          // The filter demands a format when there is no task, so this case is -qcir.
          case None => encoding.encodingCircuitToQCIR(Map(), counter, out)
          case Some((task, name)) =>
            val stmnt = Variable(name)
            if (!adf.statements.contains(stmnt))
              throw misc.Error("\n Statement " + name + " is not in the input file \n")
            (task, o.format, o.dual) match {
              case ("-cred", None, false) => encoding.encodingCredulousReasoning(counter, out, stmnt)
              case ("-cred", None, true) => encoding.encodingCredulousReasoningDual(counter, out, stmnt)
              case ("-cred", Some("-qdimacs"), false) => encoding.encodingCredulousReasoningTseitinToDimacs(Map(), counter, out, stmnt)
              case ("-cred", Some("-qdimacs"), true) => encoding.encodingCredulousReasoningTseitinToDimacsDual(Map(), counter, out, stmnt)
              // With -dual excluded for -qcir by the filter, this is credulous reasoning written
              // as QCIR.
              case ("-cred", _, _) => encoding.encodingCredulousReasoningCircuitToQCIR(Map(), counter, out, stmnt)
              case (_, None, false) => encoding.encodingSkepticalReasoning(counter, out, stmnt)
              case (_, None, true) => encoding.encodingSkepticalReasoningDual(counter, out, stmnt)
              // The filter forbids -qcir with -skept, so the format here is -qdimacs.
              case (_, _, false) => encoding.encodingSkepticalReasoningTseitinToDimacs(Map(), counter, out, stmnt)
              case (_, _, true) => encoding.encodingSkepticalReasoningTseitinToDimacsDual(Map(), counter, out, stmnt)
            }
        }
        0
      } catch {
        // Only misc.Error is turned into status 1; any other exception propagates.
        case e: misc.Error =>
          System.err.println(e.msg)
          1
      } finally out.flush()
  }
}
