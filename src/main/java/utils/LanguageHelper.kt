package utils

import android.content.Context
import com.astravpn.vpnproxy.R
import java.util.Locale

object LanguageHelper {
    val codes = listOf("default", "en", "de", "fr", "es")

    fun getDisplayName(context: Context, code: String): String =
        if (code == "default") context.getString(R.string.default_mode)
        else Locale(code).let { it.getDisplayName(it) }
}
