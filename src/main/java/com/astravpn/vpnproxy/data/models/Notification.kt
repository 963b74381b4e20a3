package com.astravpn.vpnproxy.data.models

data class Notification(val id: Long, val title: String, val message: String)
