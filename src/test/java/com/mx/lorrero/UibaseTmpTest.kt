package com.mx.lorrero

import android.support.v4.view.ViewPager
import android.widget.RadioButton
import com.mx.lorrero.ui.DocFrgmt
import com.mx.lorrero.ui.MainFrgmt
import com.mx.lorrero.ui.my.MyFrgmt
import com.mx.lorrero.ui.order.OrderFrgmt
import com.mx.lorrero.ui.send.settting.SettingClauseFrgmt
import com.mx.lorrero.ui.send.settting.SettingFrgmt
import com.mx.lorrero.ui.widget.TabPageIndicator
import com.mx.lorrero.ui.widget.topbar.TopBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UibaseTmpTest : AppTestBase() {
    @Test
    fun tabsAndDoc() {
        launchLoggedIn()
        val main = waitForTop<MainFrgmt>()
        val pager = main.requireView().findViewById<ViewPager>(R.id.viewPager)!!
        main.requireView().findViewById<RadioButton>(R.id.rbTabOrder)!!.performClick(); idle()
        assertEquals(1, pager.currentItem)
        val order = main.childFragmentManager.fragments.first { it is OrderFrgmt } as OrderFrgmt
        assertTrue(order.isSupportVisible)
        val tab = order.requireView().findViewById<TabPageIndicator>(R.id.tab)!!
        assertEquals(5, tab.childCount)
        tab.getChildAt(2).performClick(); idle()
        assertEquals("订单管理", order.requireView().findViewById<TopBar>(R.id.topBar)!!.title())
        main.requireView().findViewById<RadioButton>(R.id.rbTabMy)!!.performClick(); idle()
        assertEquals(2, pager.currentItem)
        val my = main.childFragmentManager.fragments.first { it is MyFrgmt } as MyFrgmt
        assertTrue(my.isSupportVisible)
        assertTrue(!order.isSupportVisible)
        main.requireView().findViewById<RadioButton>(R.id.rbTabSend)!!.performClick(); idle()
        v<android.view.View>(R.id.btnSetting).performClick(); idle()
        waitForTop<SettingFrgmt>()
        click(R.id.btnClause)
        waitForTop<SettingClauseFrgmt>()
        click(R.id.btnPrivacyPolicy)
        val doc = waitForTop<DocFrgmt>()
        println("DOC TITLE " + doc.requireView().findViewById<TopBar>(R.id.topBar)!!.title())
        assertEquals(4, activity.fragmentStack.size)
    }
}
