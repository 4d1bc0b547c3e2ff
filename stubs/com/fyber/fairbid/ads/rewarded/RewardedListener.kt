// STAND-IN (ad SDK, see com.fyber.FairBid): the callbacks of rewarded ads.
package com.fyber.fairbid.ads.rewarded

import com.fyber.fairbid.ads.AdListener

interface RewardedListener : AdListener {
    fun onCompletion(placementId: String, userRewarded: Boolean)
}
