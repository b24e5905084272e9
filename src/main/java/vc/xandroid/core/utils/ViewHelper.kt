/*
 * Makes a view focusable, even in touch mode, then requests focus, through one lazily built shared
 * instance.
 */
package vc.xandroid.core.utils

import android.view.View

class ViewHelper private constructor() {
    fun setFocus(v: View) {
        v.isFocusable = true
        v.isFocusableInTouchMode = true
        v.requestFocus()
    }

    companion object {
        val instance: ViewHelper by lazy { ViewHelper() }
    }
}
