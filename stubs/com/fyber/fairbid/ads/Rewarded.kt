// STAND-IN (ad SDK, see com.fyber.FairBid): rewarded ads. A shown ad completes before it closes;
// it rewards the user unless rewardOnCompletion is off (a user who skips the ad).
package com.fyber.fairbid.ads

import android.app.Activity
import com.fyber.fairbid.ads.rewarded.RewardedListener

object Rewarded {
    private val placements get() = Placements.of { it.rewarded }
    private var listener: RewardedListener? = null
    var rewardOnCompletion = true

    @JvmStatic
    fun setRewardedListener(listener: RewardedListener) {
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
        {
            listener?.onCompletion(placementId, rewardOnCompletion)
            listener?.onHide(placementId)
        },
        { listener?.onShowFailure(placementId, ImpressionData()) })
}
