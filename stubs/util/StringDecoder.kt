// STAND-IN for the app's string decoder (the app keeps a mail address and a link hidden).
// This stand-in does not decode: it returns its input unchanged.
package util

object StringDecoder {
    fun decode(s: String): String = s
}
