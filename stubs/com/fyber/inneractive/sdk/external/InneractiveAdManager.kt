// STAND-IN (ad SDK, see com.fyber.FairBid): the ad network's settings, kept and not sent anywhere.
package com.fyber.inneractive.sdk.external

object InneractiveAdManager {
    private var level = 0
    private var gdprConsent = false
    private var childAudience = false

    @JvmStatic
    fun setLogLevel(level: Int) {
        this.level = level
    }

    @JvmStatic
    fun setGdprConsent(consent: Boolean) {
        gdprConsent = consent
    }

    @JvmStatic
    fun currentAudienceIsAChild() {
        childAudience = true
    }
}
