package logging

import android.util.Log

object AppLog {
    private const val TAG = "AstraVpn"

    fun info(message: String) = Log.i(TAG, message)

    fun error(e: Throwable, message: String) = Log.e(TAG, message, e)
}
