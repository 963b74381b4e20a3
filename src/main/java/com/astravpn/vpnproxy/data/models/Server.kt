package com.astravpn.vpnproxy.data.models

import android.content.Context
import com.astravpn.vpnproxy.R

data class Server(val name: String, val host: String) {
    companion object {
        val autoModeValues = arrayOf("last", "fastest", "random")

        fun getAutoModeEntries(context: Context): Array<String> = context.resources.getStringArray(R.array.auto_modes)

        fun getAutoModeString(context: Context, mode: String) =
            getAutoModeEntries(context)[autoModeValues.indexOf(mode).coerceAtLeast(0)]
    }
}
