/*
 * Builds an order-management screen made of a tab strip over a view pager with one order-list page
 * per order state. init sets the title and a right-side title action that opens
 * MyCouponExchangeFrgmt, then calls showList. showList fills tabTitles with five (id, label)
 * pairs, and only then initTab attaches the adapter, because the adapter's page count, titles and
 * page arguments are all read from that list.
 */
package com.mx.lorrero.ui.order

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.mx.lorrero.R
import com.mx.lorrero.entity.ItemText
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.my.coupon.exchange.MyCouponExchangeFrgmt
import com.mx.lorrero.ui.widget.TabPageIndicator
import kotlinx.android.synthetic.main.tab_order.*
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.utils.ScreenAutoHelper

class OrderFrgmt : BaseFrgmt() {
    private var tabTitles = mutableListOf<ItemText>()

    override fun layoutId() = R.layout.tab_order

    override fun init(savedInstanceState: Bundle?) {
        //禁止滑动返回事件
        setSwipeBackEnable(false)
        title("订单管理")
            .rightTitleColor(getColorEx(R.color.textGray))
            .rightTitleOnClick { start<MyCouponExchangeFrgmt>() }


        showList()
    }


    private fun initTab() {
        viewPager.adapter = PagerAdapter(childFragmentManager, topBar.title())
        tab.apply {
            setViewPager(viewPager)
            setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_SAME)
            indicatorColor = getColorEx(R.color.TextOrange)
            setTextColorSelected(getColorEx(R.color.TextOrange))
            textColor = getColorEx(R.color.textBlack6)
            // Converts 32 pt to pixels through the screen helper and truncates to a whole pixel
            // size.
            textSize = ScreenAutoHelper.getInstance().pt2px(32f).toInt()

        }
    }

    private fun showList() {
        // Clearing first means a repeated call rebuilds the same five tabs instead of appending
        // duplicates.
        tabTitles.clear()

        // The ids are later parsed with toInt in getItem, so each must stay a numeric string or
        // page creation throws.
        tabTitles.add(ItemText("1", "待接单"))
        tabTitles.add(ItemText("2", "取货中"))
        tabTitles.add(ItemText("3", "配送中"))
        tabTitles.add(ItemText("4", "已完成"))
        tabTitles.add(ItemText("5", "已取消"))

        initTab()

    }


    inner class PagerAdapter(fm: FragmentManager, val title: String) :
        FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Each call creates a new list fragment whose "TYPE" argument is the tab id as an Int,
            // for example position 2 gives id "3" and TYPE 3.
            return OrderListFrgmt::class.java.newInstance().apply {
                arguments = this@OrderFrgmt.getBundleByArguments("TYPE" to tabTitles[position].id.toInt())
            }
        }

        override fun getCount() = tabTitles.size

        override fun getPageTitle(position: Int) = tabTitles[position].name
    }


}
