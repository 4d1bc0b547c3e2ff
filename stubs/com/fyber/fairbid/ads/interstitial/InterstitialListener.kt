// STAND-IN (ad SDK, see com.fyber.FairBid): the callbacks of interstitial ads.
package com.fyber.fairbid.ads.interstitial

import com.fyber.fairbid.ads.AdListener

interface InterstitialListener : AdListener
