// STAND-IN for the Spotlight tutorial library (com.takusemba.spotlight), which is not served:
// a small overlay on the activity that shows its targets one after another, each with its
// overlay view and a hole in its shape over the anchor; taps in the hole reach the anchor.
package com.takusemba.spotlight

import android.animation.TimeInterpolator
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

interface OnSpotlightListener {
    fun onStarted()
    fun onEnded()
}

interface OnTargetListener {
    fun onStarted()
    fun onEnded()
}

class Spotlight private constructor(
    private val activity: Activity,
    private val targets: List<Target>,
    private val backgroundColor: Int,
    private val duration: Long,
    private val interpolator: TimeInterpolator?,
    private val listener: OnSpotlightListener?
) {
    private val view = SpotlightView()
    private var index = -1

    fun start() {
        if (index >= 0) return
        (activity.window.decorView as ViewGroup).addView(view, MATCH, MATCH)
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start()
        listener?.onStarted()
        next()
    }

    /** Ends the current target and shows the following one, or finishes after the last. */
    fun next() {
        if (view.parent == null) return
        endCurrent()
        index++
        val target = targets.getOrNull(index) ?: return finish()
        // The next target appears at once; the library animates the change from one target to the
        // next, and this stub does not.
        target.overlay?.let { view.addView(it, MATCH, MATCH) }
        target.listener?.onStarted()
        view.invalidate()
    }

    /**
     * Removes the view at once, where the library first fades the spotlight out over the set
     * duration.
     */
    fun finish() {
        if (view.parent == null) return
        endCurrent()
        index = targets.size
        (view.parent as ViewGroup).removeView(view)
        listener?.onEnded()
    }

    private fun endCurrent() {
        targets.getOrNull(index)?.let { view.removeView(it.overlay); it.listener?.onEnded() }
    }

    private inner class SpotlightView : FrameLayout(activity) {
        private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        private val anchorAt = IntArray(2)
        private val ownAt = IntArray(2)

        init {
            setWillNotDraw(false)
        }

        private fun center(target: Target): Pair<Float, Float> {
            target.anchor!!.getLocationInWindow(anchorAt)
            getLocationInWindow(ownAt)
            return Pair(anchorAt[0] - ownAt[0] + target.anchor.width / 2f,
                anchorAt[1] - ownAt[1] + target.anchor.height / 2f)
        }

        override fun onDraw(canvas: Canvas) {
            val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            canvas.drawColor(backgroundColor)
            targets.getOrNull(index)?.takeIf { it.anchor != null }?.let {
                val (x, y) = center(it)
                it.shape.draw(canvas, x, y, clear)
            }
            canvas.restoreToCount(layer)
        }

        // Touches outside the current hole stop here; those inside it reach the view below.
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val target = targets.getOrNull(index)?.takeIf { it.anchor != null } ?: return true
            val (x, y) = center(target)
            return !target.shape.contains(event.x - x, event.y - y)
        }
    }

    class Builder(private val activity: Activity) {
        private var targets: List<Target> = emptyList()
        private var backgroundColor = 0
        private var duration = 0L
        private var interpolator: TimeInterpolator? = null
        private var listener: OnSpotlightListener? = null

        fun setTargets(targets: List<Target>) = apply { this.targets = targets }
        fun setBackgroundColorRes(@ColorRes color: Int) =
            apply { backgroundColor = ContextCompat.getColor(activity, color) }
        fun setDuration(duration: Long) = apply { this.duration = duration }
        fun setAnimation(interpolator: TimeInterpolator) = apply { this.interpolator = interpolator }
        fun setOnSpotlightListener(listener: OnSpotlightListener) = apply { this.listener = listener }
        fun build() = Spotlight(activity, targets, backgroundColor, duration, interpolator, listener)
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
