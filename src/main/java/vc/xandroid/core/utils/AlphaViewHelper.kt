/*
 * onPressedChanged and onEnabledChanged set the target's alpha from a view's state, and
 * setChangeAlphaWhenDisable reapplies it at once.
 */
package vc.xandroid.core.utils

import android.view.View
import java.lang.ref.WeakReference

/**
 * Fades a view while it is pressed or disabled.
 */
class AlphaViewHelper(target: View) {
    /**
     * Held weakly so the helper does not keep the view alive; once the view is gone, every call
     * does nothing.
     */
    private val target = WeakReference(target)
    private var changeAlphaWhenPress = true
    private var changeAlphaWhenDisable = true
    private val normalAlpha = 1f
    private val pressedAlpha = 0.5f
    private val disabledAlpha = 0.5f

    /** current is the view whose pressed state changed; the helper's view is the one faded. */
    fun onPressedChanged(current: View, pressed: Boolean) {
        val view = target.get() ?: return
        // When current is disabled and disable fading is off, the alpha is left as it was.
        if (current.isEnabled) {
            view.alpha = if (changeAlphaWhenPress && pressed && current.isClickable) pressedAlpha else normalAlpha
        } else if (changeAlphaWhenDisable) {
            view.alpha = disabledAlpha
        }
    }

    fun onEnabledChanged(current: View, enabled: Boolean) {
        val view = target.get() ?: return
        // Disabled is checked first, so with press fading off, a pressed disabled view still gets
        // 0.5; an enabled pressed view that is not clickable gets 1.
        view.alpha = if (changeAlphaWhenDisable && !enabled) disabledAlpha
        else if (changeAlphaWhenPress && current.isPressed && current.isClickable) pressedAlpha
        else normalAlpha
    }

    fun setChangeAlphaWhenPress(changeAlphaWhenPress: Boolean) {
        this.changeAlphaWhenPress = changeAlphaWhenPress
    }

    fun setChangeAlphaWhenDisable(changeAlphaWhenDisable: Boolean) {
        this.changeAlphaWhenDisable = changeAlphaWhenDisable
        target.get()?.let { onEnabledChanged(it, it.isEnabled) }
    }
}
