// STAND-IN (ad SDK, see com.fyber.FairBid): the callbacks of interstitial ads.
package com.fyber.fairbid.ads.interstitial

import com.fyber.fairbid.ads.ImpressionData

interface InterstitialListener {
    fun onShow(placementId: String, impressionData: ImpressionData)
    fun onHide(placementId: String)
    fun onShowFailure(placementId: String, impressionData: ImpressionData)
    fun onUnavailable(placementId: String)
    fun onAvailable(placementId: String)
    fun onClick(placementId: String)
    fun onRequestStart(placementId: String, requestId: String)
}
