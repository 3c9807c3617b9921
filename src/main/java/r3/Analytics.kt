package r3

import android.util.Log

/**
 * Writes events to the log.
 */
object Analytics {
    fun log(tag: String, value: String) {
        Log.d(tag, value)
    }

    fun logEvent(name: String, value: String) {
        Log.i(name, value)
    }
}
