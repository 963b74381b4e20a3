/*
 * Data types for servers, installed apps and notifications; the two-line toString feeds list rows.
 * getAutoModeString maps a mode through its index in autoModeValues, so fastest picks entry 1 of
 * auto_modes, and an unknown mode gives -1 and throws.
 */
package com.astravpn.vpnproxy.data.models

import android.content.Context
import com.astravpn.vpnproxy.R

data class Server(val name: String, val host: String) {
    override fun toString() = "$name\n$host"

    companion object {
        val autoModeValues = arrayOf("last", "fastest", "random")

        fun getAutoModeEntries(context: Context) = context.resources.getStringArray(R.array.auto_modes)

        fun getAutoModeString(context: Context, mode: String) = getAutoModeEntries(context)[autoModeValues.indexOf(mode)]
    }
}

class Application(val name: String, private val active: Boolean) {
    fun isActive() = active
}

data class Notification(val id: Long, val title: String, val message: String) {
    override fun toString() = "$title\n$message"
}
