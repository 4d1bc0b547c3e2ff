// STAND-IN (Spotlight, see Spotlight.kt): the shapes of the hole over a target's anchor.
package com.takusemba.spotlight.shape

import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.abs

interface Shape {
    /**
     * Always draws at full size, whereas Spotlight's shapes also take an animation value and grow
     * with it.
     */
    fun draw(canvas: Canvas, x: Float, y: Float, paint: Paint)

    /** Whether a point (dx, dy) away from the centre lies inside. */
    fun contains(dx: Float, dy: Float): Boolean
}

class Circle(private val radius: Float) : Shape {
    override fun draw(canvas: Canvas, x: Float, y: Float, paint: Paint) =
        canvas.drawCircle(x, y, radius, paint)

    override fun contains(dx: Float, dy: Float) = dx * dx + dy * dy <= radius * radius
}

class RoundedRectangle(private val height: Float, private val width: Float, private val radius: Float) : Shape {
    override fun draw(canvas: Canvas, x: Float, y: Float, paint: Paint) =
        canvas.drawRoundRect(x - width / 2, y - height / 2, x + width / 2, y + height / 2, radius, radius, paint)

    override fun contains(dx: Float, dy: Float) = abs(dx) <= width / 2 && abs(dy) <= height / 2
}
