// STAND-IN (ad SDK, see com.fyber.FairBid): what the stand-in's two ad formats share.
package com.fyber.fairbid.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper

class ImpressionData

/** The callbacks both ad formats report. */
interface AdListener {
    fun onShow(placementId: String, impressionData: ImpressionData)
    fun onHide(placementId: String)
    fun onShowFailure(placementId: String, impressionData: ImpressionData)
    fun onUnavailable(placementId: String)
    fun onAvailable(placementId: String)
    fun onClick(placementId: String)
    fun onRequestStart(placementId: String, requestId: String)
}

/** One ad format: its placements of the started SDK, reported to its listener. */
abstract class AdFormat<L : AdListener>(private val select: (com.fyber.FairBid.Session) -> Placements) {
    private val placements get() = Placements.of(select)
    protected var listener: L? = null

    fun disableAutoRequesting(placementId: String) {
        // the stand-in never requests by itself
    }

    fun isAvailable(placementId: String): Boolean = placements.isAvailable(placementId)

    fun request(placementId: String) = placements.request(placementId,
        { listener?.onRequestStart(placementId, it) },
        { listener?.onAvailable(placementId) },
        { listener?.onUnavailable(placementId) })

    fun show(placementId: String, activity: Activity) = placements.show(placementId,
        { listener?.onShow(placementId, ImpressionData()) },
        {
            beforeHide(placementId)
            listener?.onHide(placementId)
        },
        { listener?.onShowFailure(placementId, ImpressionData()) })

    /** What a format reports when a shown ad closes, before onHide. */
    protected open fun beforeHide(placementId: String) {}
}

/** The placements of one ad format; serving is off before the SDK is started. */
class Placements(private val serving: Boolean = true) {
    private val available = HashSet<String>()
    private var requests = 0

    fun isAvailable(placementId: String): Boolean = placementId in available

    /** Answers on the main thread, as the SDK does: available when serving and the id is not blank. */
    fun request(placementId: String, onStart: (String) -> Unit, onAvailable: () -> Unit, onUnavailable: () -> Unit) {
        onStart("request-${++requests}")
        main.post {
            if (serving && placementId.isNotBlank()) {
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

    companion object {
        internal val main = Handler(Looper.getMainLooper())

        private val notStarted = Placements(serving = false)

        /** The started SDK's placements of one format; before a start, none serve. */
        fun of(select: (com.fyber.FairBid.Session) -> Placements): Placements =
            com.fyber.FairBid.session?.let(select) ?: notStarted
    }
}
