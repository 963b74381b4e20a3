package com.astravpn.vpnproxy.data.models

class Application(val name: String, val packageName: String, private val active: Boolean) {
    fun isActive() = active
}
