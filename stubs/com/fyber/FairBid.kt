// STAND-IN for the ad SDK (com.fyber.*), which is not served: no ads are fetched or drawn.
// Once started with an app id, a request for a placement makes it available and a show reports
// show and hide; before a start, or for a blank id, requests fail.
package com.fyber

import android.app.Activity
import com.fyber.fairbid.ads.Placements

object FairBid {
    /** What one start of the SDK holds. */
    class Session(val appId: String) {
        val interstitials = Placements()
        val rewarded = Placements()
    }

    var session: Session? = null
        private set

    val appId: String? get() = session?.appId

    @JvmStatic
    fun start(appId: String?, activity: Activity) {
        session = appId?.takeIf { it.isNotEmpty() }?.let { Session(it) }
    }
}
