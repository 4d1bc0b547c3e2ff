// STAND-IN (ad SDK, see com.fyber.FairBid): the ad network's settings; the stand-in fetches no
// ads, so they change nothing.
package com.fyber.inneractive.sdk.external

object InneractiveAdManager {
    @JvmStatic
    fun setLogLevel(level: Int) {
    }

    @JvmStatic
    fun setGdprConsent(consent: Boolean) {
    }

    @JvmStatic
    fun currentAudienceIsAChild() {
    }
}
