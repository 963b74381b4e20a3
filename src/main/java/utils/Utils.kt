/*
 * Shared helpers for night mode, language names, preference reads and the ongoing notification.
 * PreferenceValues reads the default shared preferences through a context that must be assigned
 * before first use. It falls back when a key is missing: 3 retries, the first auto mode and the
 * default language.
 */
package utils

import android.app.*
import android.content.*
import androidx.appcompat.app.AppCompatDelegate.*
import androidx.preference.PreferenceManager
import com.astravpn.vpnproxy.R
import com.astravpn.vpnproxy.data.models.Server
import java.util.Locale

object DisplayModes {
    val DISPLAY_MODES = linkedMapOf("default" to R.string.default_mode, "light" to R.string.light_mode, "dark" to R.string.dark_mode)

    /**
     * Only light and dark are mapped; default and any other value follow the system.
     */
    fun apply(mode: String) = setDefaultNightMode(mapOf("light" to MODE_NIGHT_NO, "dark" to MODE_NIGHT_YES)[mode] ?: MODE_NIGHT_FOLLOW_SYSTEM)
}

object LanguageHelper {
    val codes = listOf("default", "en", "de", "fr", "es")

    /**
     * Each language names itself, so de shows as Deutsch.
     */
    fun getDisplayName(context: Context, code: String): String =
        if (code == "default") context.getString(R.string.default_mode)
        else Locale(code).let { it.getDisplayName(it) }
}

object PreferenceValues {
    lateinit var context: Context

    fun prefs() = PreferenceManager.getDefaultSharedPreferences(context)

    fun reconnectRetries() = prefs().getInt("reconnect_retries", 3)

    fun autoMode() = prefs().getString("auto_mode", null) ?: Server.autoModeValues[0]

    fun language() = prefs().getString("lang", null) ?: "default"

    /**
     * Unlike the other getters, this gives null when unset.
     */
    fun displayMode() = prefs().getString("display_mode", null)
}

object PersistentNotificationHelper {
    fun show(context: Context, activityClass: Class<*>) {
        val manager = context.getSystemService(NotificationManager::class.java)
        val name = context.getString(R.string.app_name)
        manager.createNotificationChannel(NotificationChannel("persistent", name, NotificationManager.IMPORTANCE_LOW))
        val intent = PendingIntent.getActivity(context, 0, Intent(context, activityClass), PendingIntent.FLAG_IMMUTABLE)
        // The fixed id 6 makes each call replace the earlier notification instead of adding one.
        manager.notify(6, Notification.Builder(context, "persistent").setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(name).setContentIntent(intent).setOngoing(true).build())
    }
}
