// STAND-IN (ad SDK, see com.fyber.FairBid): the callbacks of rewarded ads.
package com.fyber.fairbid.ads.rewarded

import com.fyber.fairbid.ads.ImpressionData

interface RewardedListener {
    fun onShow(placementId: String, impressionData: ImpressionData)
    fun onHide(placementId: String)
    fun onShowFailure(placementId: String, impressionData: ImpressionData)
    fun onUnavailable(placementId: String)
    fun onAvailable(placementId: String)
    fun onClick(placementId: String)
    fun onCompletion(placementId: String, userRewarded: Boolean)
    fun onRequestStart(placementId: String, requestId: String)
}
