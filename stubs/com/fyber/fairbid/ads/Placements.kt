// STAND-IN (ad SDK, see com.fyber.FairBid): what the stand-in's two ad formats share.
package com.fyber.fairbid.ads

import android.os.Handler
import android.os.Looper

class ImpressionData

class Placements {
    private val known = HashSet<String>()
    private val available = HashSet<String>()
    private val main = Handler(Looper.getMainLooper())
    private var requests = 0

    fun clear() {
        known.clear()
        available.clear()
    }

    fun disableAutoRequesting(placementId: String) {
        known.add(placementId)
    }

    fun isAvailable(placementId: String): Boolean = placementId in available

    /** Answers on the main thread, as the SDK does: available for a known placement, else not. */
    fun request(placementId: String, onStart: (String) -> Unit, onAvailable: () -> Unit, onUnavailable: () -> Unit) {
        onStart("request-${++requests}")
        main.post {
            if (placementId in known) {
                available.add(placementId)
                onAvailable()
            } else {
                onUnavailable()
            }
        }
    }

    /** An available ad shows at once and closes on the next main-thread turn; one shows once. */
    fun show(placementId: String, onShow: () -> Unit, onClose: () -> Unit, onFailure: () -> Unit) {
        if (!available.remove(placementId)) {
            main.post(onFailure)
            return
        }
        onShow()
        main.post(onClose)
    }
}
