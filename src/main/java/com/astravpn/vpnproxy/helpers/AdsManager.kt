/*
 * Resets the stored ad-consent state through the consent platform; get returns this object.
 */
package com.astravpn.vpnproxy.helpers

import android.app.Activity
import com.google.android.ump.UserMessagingPlatform

object AdsManager {
    fun get() = this

    fun reset(manager: AdsManager, activity: Activity) =
        UserMessagingPlatform.getConsentInformation(activity).reset()
}
