// STAND-IN for the ad SDK (com.fyber.*), which is not served: no ads are fetched or drawn.
// Starting it with an app id makes the placements it is then told about (disableAutoRequesting)
// known; a request for a known placement makes it available, a show reports show and hide.
package com.fyber

import android.app.Activity
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.Rewarded

object FairBid {
    var appId: String? = null
        private set

    @JvmStatic
    fun start(appId: String?, activity: Activity) {
        this.appId = appId
        Interstitial.placements.clear()
        Rewarded.placements.clear()
    }
}
