// STAND-IN (ad SDK, see com.fyber.FairBid): interstitial ads.
package com.fyber.fairbid.ads

import android.app.Activity
import com.fyber.fairbid.ads.interstitial.InterstitialListener

object Interstitial {
    private val placements get() = Placements.of { it.interstitials }
    private var listener: InterstitialListener? = null

    @JvmStatic
    fun setInterstitialListener(listener: InterstitialListener) {
        this.listener = listener
    }

    @JvmStatic
    fun disableAutoRequesting(placementId: String) {
        // the stand-in never requests by itself
    }

    @JvmStatic
    fun isAvailable(placementId: String): Boolean = placements.isAvailable(placementId)

    @JvmStatic
    fun request(placementId: String) = placements.request(placementId,
        { listener?.onRequestStart(placementId, it) },
        { listener?.onAvailable(placementId) },
        { listener?.onUnavailable(placementId) })

    @JvmStatic
    fun show(placementId: String, activity: Activity) = placements.show(placementId,
        { listener?.onShow(placementId, ImpressionData()) },
        { listener?.onHide(placementId) },
        { listener?.onShowFailure(placementId, ImpressionData()) })
}
