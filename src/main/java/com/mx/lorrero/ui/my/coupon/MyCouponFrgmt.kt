/*
 * Shows the user's coupons as a tabbed pager with one page per coupon status, plus a top-bar
 * action that opens the exchange screen. init sets up the title bar, then showList fills tabTitles
 * with three status entries and calls initTab, which attaches a PagerAdapter and styles the tab
 * indicator over the same pager. Each page is a MyCouponListFrgmt given a TYPE argument from the
 * matching tab's id, so tabTitles must be filled before the adapter is attached.
 */
package com.mx.lorrero.ui.my.coupon

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View
import com.mx.lorrero.R
import com.mx.lorrero.entity.ItemText
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.my.coupon.exchange.MyCouponExchangeFrgmt
import com.mx.lorrero.ui.widget.MyViewPager
import com.mx.lorrero.ui.widget.TabPageIndicator
import com.mx.lorrero.ui.widget.topbar.TopBar
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.utils.ScreenAutoHelper

class MyCouponFrgmt : BaseFrgmt() {

    /**
     * Shared between showList and PagerAdapter, which reads its size and entries at call time;
     * each entry pairs a status id with its tab label, in tab order.
     */
    private val tabTitles: MutableList<ItemText> = mutableListOf()


    inner class PagerAdapter(fm: FragmentManager, val title: String) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            val fragment = MyCouponListFrgmt::class.java.newInstance()
            // Position 1, for example, passes TYPE "used", which the list page then sends as its
            // order parameter.
            fragment.arguments = getBundleByArguments(arrayOf("TYPE" to tabTitles[position].id))
            return fragment
        }

        override fun getCount(): Int {
            return tabTitles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabTitles[position].name
        }
    }


    override fun layoutId(): Int {
        return R.layout.my_coupon
    }

    override fun init(bundle: Bundle?) {
        titleAndBack("我的优惠劵")
                .rightTitleText("兑换")
                .rightTitleColor(getColorEx(R.color.textBlack6))
                .rightTitleOnClick(View.OnClickListener {
                    start<MyCouponExchangeFrgmt>()
                })

        showList()
    }

    private fun initTab() {
        requireView().findViewById<MyViewPager>(R.id.viewPager).apply {
            adapter = PagerAdapter(childFragmentManager, requireView().findViewById<TopBar>(R.id.topBar).title())
        }

        requireView().findViewById<TabPageIndicator>(R.id.tab).apply {
            setViewPager(requireView().findViewById<MyViewPager>(R.id.viewPager))
            setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_SAME)
            setIndicatorColor(getColorEx(R.color.TextOrange))
            setTextColorSelected(getColorEx(R.color.TextOrange))
            setTextColor(getColorEx(R.color.textBlack6))
            setTextSize(ScreenAutoHelper.getInstance().pt2px(32f).toInt())
        }
    }

    private fun showList() {
        // Cleared first so that calling showList again does not add a second set of tabs.
        tabTitles.clear()
        tabTitles.add(ItemText("not_used", "未使用"))
        tabTitles.add(ItemText("used", "已使用"))
        tabTitles.add(ItemText("expired", "已过期"))

        initTab()
    }
}
