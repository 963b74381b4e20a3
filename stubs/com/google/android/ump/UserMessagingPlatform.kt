// Stand-in for Google's consent SDK, not served here (ad services are not rebuilt): one status.
package com.google.android.ump

import android.content.Context

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()

    fun getConsentInformation(context: Context) = consentInformation
}

class ConsentInformation {
    /**
     * Settable here; the SDK exposes it read-only.
     */
    var consentStatus = ConsentStatus.UNKNOWN

    fun reset() {
        consentStatus = ConsentStatus.UNKNOWN
    }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
    }
}
