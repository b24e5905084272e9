package vc.xandroid.core.utils

import android.content.Context
import vc.xandroid.core.XBaseApp

/**
 * Screen adaptation against a design drawn designWidth units ("pt") wide: one pt is
 * screen width / designWidth pixels, in pt2px and in layouts' pt unit once activated.
 */
class ScreenAutoHelper private constructor() {

    var designWidth = 750f
        private set

    /**
     * Example: a 1080 px wide screen with designWidth 750 gives pt2px(75f) = 75 * 1080 / 750 = 108
     * px.
     */
    fun pt2px(value: Float): Float = value * XBaseApp.context.resources.displayMetrics.widthPixels / designWidth

    fun pt2px(value: Int): Float = pt2px(value.toFloat())

    /** Makes the pt unit of the application's resources follow designWidth. */
    fun activate() {
        apply(XBaseApp.context)
    }

    /** Sets the design width and makes the pt unit of context's resources follow it. */
    fun resetDensity(context: Context, designWidth: Float) {
        // Set before apply, which reads designWidth.
        this.designWidth = designWidth
        apply(context)
    }

    private fun apply(context: Context) {
        // Changes the shared DisplayMetrics in place, so later inflation with these resources uses
        // it. Example: 1080 px wide and 750 gives xdpi 1080 * 72 / 750 = 103.68.
        val metrics = context.resources.displayMetrics
        // Android sizes 1pt as xdpi / 72 pixels.
        metrics.xdpi = metrics.widthPixels * 72f / designWidth
    }

    companion object {
        private val instance = ScreenAutoHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
