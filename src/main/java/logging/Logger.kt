/*
 * Sends app messages to Logcat under the "vpnApp" tag: log() at debug level, and error() at error
 * level with the stack trace.
 */
package logging

import android.util.Log

/**
 * The app's one logger, on android.util.Log. `tree` and `instance` are the same logger, for the
 * callers that reach it through them.
 */
object Logger {
    private const val TAG = "vpnApp"

    val tree: Logger get() = this
    val instance: Logger get() = this

    fun log(msg: String) {
        Log.d(TAG, msg)
    }

    fun error(e: Throwable) {
        Log.e(TAG, e.message, e)
    }
}
