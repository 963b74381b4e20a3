/*
 * Logs info, or errors with their throwable, to Logcat under one fixed tag.
 */
package logging

import android.util.Log

object AppLog {
    fun info(message: String) = Log.i("AstraVpn", message)

    fun error(e: Throwable, message: String) = Log.e("AstraVpn", message, e)
}
