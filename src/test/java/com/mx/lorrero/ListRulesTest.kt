/*
 * Tests ListHelper paging and its empty view, and MoneyEditText's two-decimal filter, on the bare
 * Robolectric application with no activity or server. helper() wraps a new RecyclerView in a
 * ListHelper whose adapter binds nothing. page(n) plays back one server reply by adding n rows and
 * then calling complete.
 */
package com.mx.lorrero

import android.support.v7.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vc.xandroid.core.adapter.base.BaseQuickAdapter
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.utils.ListHelper
import vc.xandroid.core.widget.MoneyEditText
import vc.xandroid.widget.adapter.XBaseAdapter

/** The rules the My tab's lists and the recharge amount rest on: ListHelper paging and MoneyValueFilter. */
@RunWith(RobolectricTestRunner::class)
class ListRulesTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private fun helper() = ListHelper(RecyclerView(context), object : XBaseAdapter<String>(R.layout.item_my_wallet_list) {
        override fun convert(helper: BaseViewHolder, item: String) {}
    }).loadMoreListener {}

    /** One page from the server: n rows, then the page ends. */
    private fun ListHelper<String>.page(n: Int) {
        // Names continue from the current size (row0, row1 and so on), so rows from different
        // pages never repeat.
        repeat(n) { addData("row${size() + it}") }
        // complete ends the page; the page counter and the more-data flag are judged by how many
        // rows that page added.
        complete()
    }

    @Test
    fun listHelper_pagesOf15MayContinueAndRefreshStartsAtPage1() {
        val list = helper()
        assertEquals(1, list.currentPage())
        // A full page of 15 leaves more data possible and moves the page number from 1 to 2.
        list.page(15)
        assertTrue(list.hasMoreData())
        assertEquals(2, list.currentPage())
        list.page(15)
        assertEquals(3, list.currentPage())
        list.page(0) // 30 rows in all: the third page is empty
        assertFalse(list.hasMoreData())
        assertEquals(30, list.size())
        // setNewData starts over at page 1.
        list.setNewData()
        assertEquals(1, list.currentPage())
        // 14 rows, fewer than 15, ends paging at once, yet the page number still moves to 2.
        list.page(14)
        assertFalse(list.hasMoreData())
        assertEquals(14, list.size())
        assertEquals(2, list.currentPage())
    }

    @Test
    fun listHelper_emptyViewShowsOnlyWhileTheListIsEmpty() {
        val list = helper().emptyView(R.layout.app_empty_view)
        val adapter = list.adapter
        list.page(0)
        // With no rows the adapter shows one item, the empty view.
        assertEquals(listOf(BaseQuickAdapter.EMPTY_VIEW), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        list.setNewData()
        list.page(3)
        // Three data rows (type 0) are followed by the loading row, and there is no empty view.
        assertEquals(listOf(0, 0, 0, BaseQuickAdapter.LOADING_VIEW), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
    }

    @Test
    fun moneyFilter_keepsTheAmountToTwoDecimals() {
        val et = MoneyEditText(context, null)
        // key replaces from..to with s, inserting at the end by default, and returns the text the
        // filter leaves.
        fun key(s: String, from: Int = et.length(), to: Int = from) = et.text.replace(from, to, s).toString()
        // A leading point becomes "0.".
        assertEquals("0.", key("."))
        et.setText("")
        key("0")
        // After a leading 0, a further digit is refused.
        assertEquals("0", key("5"))
        et.setText("1")
        key("."); key("2"); key("3")
        // "1.23" already has two decimals, so the 4 is refused.
        assertEquals("1.23", key("4"))
        assertEquals("1.25", key("5", 3, 4)) // a decimal typed over the selected last one
        assertEquals("1.5", key("5", 2, 4)) // both decimals selected
        et.setText("123")
        assertEquals("123", key(".", 0)) // a point before three digits would leave three decimals
        et.setText("12")
        // A paste that would add three decimals is refused whole, while ".45" fits.
        assertEquals("12", key(".456"))
        assertEquals("12.45", key(".45"))
    }
}
