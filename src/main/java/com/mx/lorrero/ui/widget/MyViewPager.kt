/*
 * ViewPager whose single-argument setCurrentItem always jumps to the page without smooth
 * scrolling.
 */
package com.mx.lorrero.ui.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

class MyViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs){
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
