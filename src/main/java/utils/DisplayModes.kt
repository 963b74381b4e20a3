package utils

import androidx.appcompat.app.AppCompatDelegate
import com.astravpn.vpnproxy.R

object DisplayModes {
    val DISPLAY_MODES = linkedMapOf("default" to R.string.default_mode, "light" to R.string.light_mode, "dark" to R.string.dark_mode)

    fun apply(mode: String) = AppCompatDelegate.setDefaultNightMode(
        when (mode) {
            "light" -> AppCompatDelegate.MODE_NIGHT_NO
            "dark" -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
    )
}
