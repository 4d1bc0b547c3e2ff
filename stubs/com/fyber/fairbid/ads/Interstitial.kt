// STAND-IN (ad SDK, see com.fyber.FairBid): interstitial ads.
package com.fyber.fairbid.ads

import com.fyber.fairbid.ads.interstitial.InterstitialListener

object Interstitial : AdFormat<InterstitialListener>({ it.interstitials }) {
    @JvmStatic
    fun setInterstitialListener(listener: InterstitialListener) {
        this.listener = listener
    }
}
