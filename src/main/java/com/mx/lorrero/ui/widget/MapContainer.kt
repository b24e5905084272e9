/*
 * Container that stops a linked NestedScrollView from intercepting touches while a gesture is
 * inside it, and consumes every touch it receives; setScrollView must be called before any touch
 * arrives.
 */
package com.mx.lorrero.ui.widget

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class MapContainer @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var scrollView: NestedScrollView? = null

    fun setScrollView(scrollView: NestedScrollView) {
        this.scrollView = scrollView
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // Lifting the finger hands interception back to the scroll view; every other action
            // blocks it, and returning false keeps events flowing to children.
            MotionEvent.ACTION_UP -> scrollView!!.requestDisallowInterceptTouchEvent(false)
            else -> {
                //RequestDisallowInterceptTouchEvent true这个属性使父布局不拦截子view的事件
                scrollView!!.requestDisallowInterceptTouchEvent(true)
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }
}
