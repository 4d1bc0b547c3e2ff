// STAND-IN (Spotlight, see Spotlight.kt): one step of the tutorial.
package com.takusemba.spotlight

import android.view.View
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.Shape

class Target private constructor(
    val anchor: View?,
    val shape: Shape,
    val overlay: View?,
    val listener: OnTargetListener?
) {
    class Builder {
        private var anchor: View? = null
        private var shape: Shape = Circle(100f)
        private var overlay: View? = null
        private var listener: OnTargetListener? = null

        /**
         * Keeps the view itself, whereas Spotlight reads the view's centre in the window when this
         * is called.
         */
        fun setAnchor(view: View) = apply { anchor = view }
        fun setShape(shape: Shape) = apply { this.shape = shape }
        fun setOverlay(view: View) = apply { overlay = view }
        fun setOnTargetListener(listener: OnTargetListener) = apply { this.listener = listener }
        fun build() = Target(anchor, shape, overlay, listener)
    }
}
