// STAND-IN (ad SDK, see com.fyber.FairBid): rewarded ads. A shown ad completes before it closes;
// it rewards the user unless rewardOnCompletion is off (a user who skips the ad).
package com.fyber.fairbid.ads

import com.fyber.fairbid.ads.rewarded.RewardedListener

object Rewarded : AdFormat<RewardedListener>({ it.rewarded }) {
    var rewardOnCompletion = true

    @JvmStatic
    fun setRewardedListener(listener: RewardedListener) {
        this.listener = listener
    }

    override fun beforeHide(placementId: String) {
        listener?.onCompletion(placementId, rewardOnCompletion)
    }
}
