/*
 * Converts dp to whole pixels by display density, truncating (5 dp at 2.75 gives 13), and converts
 * sp to float pixels by scaled density.
 */
package app.feedback

import android.content.Context

class ScreenScale(private val context: Context) {
    fun toPx(dp: Int): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    fun toSp(sp: Int): Float {
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        return sp * scaledDensity
    }
}
