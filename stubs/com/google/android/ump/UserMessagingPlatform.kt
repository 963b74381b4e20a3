// Stand-in for Google's consent SDK (com.google.android.ump), which is not served here: ad services
// are not rebuilt. It keeps one consent status for the app, UNKNOWN until something sets it.
package com.google.android.ump

import android.content.Context

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()

    fun getConsentInformation(context: Context) = consentInformation
}

class ConsentInformation {
    var consentStatus = ConsentStatus.UNKNOWN

    fun reset() {
        consentStatus = ConsentStatus.UNKNOWN
    }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
    }
}
