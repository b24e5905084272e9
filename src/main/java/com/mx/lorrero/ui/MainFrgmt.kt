/*
 * Hosts three tab pages in a pager and keeps the pager and the bottom radio group in step both
 * ways. Swiping checks the button at the same index. Checking a button recolours every tab and
 * moves the pager to it.
 */
package com.mx.lorrero.ui

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.RadioButton
import android.widget.RadioGroup
import com.mx.lorrero.R
import com.mx.lorrero.ui.my.MyFrgmt
import com.mx.lorrero.ui.order.OrderFrgmt
import com.mx.lorrero.ui.send.SendFrgmt
import com.mx.lorrero.ui.widget.MyViewPager
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.widget.adapter.XFragmentAdapter

/**
 * The home screen after login: the Send, Orders and My tabs, switched by the bottom buttons.
 */
class MainFrgmt : BaseFrgmt(), RadioGroup.OnCheckedChangeListener {

    override fun layoutId() = R.layout.main

    override fun init(bundle: Bundle?) {
        setSwipeBackEnable(false)
        val viewPager = requireView().findViewById<MyViewPager>(R.id.viewPager)!!
        val rgTab = requireView().findViewById<RadioGroup>(R.id.rgTab)!!
        // A limit of 2 keeps all three pages alive, so switching tabs does not rebuild them.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = XFragmentAdapter(childFragmentManager, listOf(SendFrgmt(), OrderFrgmt(), MyFrgmt()))
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // The child index in rgTab must equal the page index, and every child must be a
            // RadioButton for the cast.
            override fun onPageSelected(position: Int) {
                (rgTab.getChildAt(position) as RadioButton).isChecked = true
            }
        })
        rgTab.setOnCheckedChangeListener(this)
        // Called once by hand so the initially checked button gets its colour and page. If none is
        // checked, the id is -1, every tab is grey and the pager stays on page 0.
        onCheckedChanged(rgTab, rgTab.checkedRadioButtonId)
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        for (i in 0 until group.childCount) {
            val tab = group.getChildAt(i) as RadioButton
            tab.setTextColor(getColorEx(if (tab.isChecked) R.color.TextOrange else R.color.textGray))
            // The page change calls onPageSelected, which re-checks this same button. Checking an
            // already checked button does not fire the listener again, so there is no loop.
            if (tab.isChecked) requireView().findViewById<MyViewPager>(R.id.viewPager)!!.currentItem = i
        }
    }
}
