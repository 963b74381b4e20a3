package utils

import android.content.*
import androidx.preference.PreferenceManager
import com.astravpn.vpnproxy.data.models.Server

object PreferenceValues {
    lateinit var context: Context

    fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun reconnectRetries() = prefs().getInt("reconnect_retries", 3)

    fun autoMode() = prefs().getString("auto_mode", null) ?: Server.autoModeValues[0]

    fun language() = prefs().getString("lang", null) ?: "default"

    fun displayMode() = prefs().getString("display_mode", null)
}
