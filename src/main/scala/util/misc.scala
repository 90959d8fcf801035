package util

object misc {

  /** The program's own error: its message is what the user is shown. */
  case class Error(msg: String) extends Exception(msg)

}
