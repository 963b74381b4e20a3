package com.astravpn.vpnproxy.data.models

class Application(val name: String, private val active: Boolean) {
    fun isActive() = active
}
