/*
 * Drives the Orders tab end to end in Robolectric against the test `server`. Each test seeds
 * orders for one phone number, logs in with `launchLoggedIn`, walks the UI through the private
 * helpers, and checks both the screen and the server's own order records. `ordersTab` is the usual
 * entry point: it selects a status page and polls until that page's list holds an exact row count,
 * so `row`, `openDetail`, `pull` and `rowSns` then act on a loaded list. Popup helpers read
 * Robolectric's latest popup window, so they only work after a tap has opened one. The last test
 * checks the status helpers and the list adapter directly, without the server.
 */
package com.mx.lorrero

import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.server.StandInServer.Companion.STATUS
import com.mx.lorrero.ui.my.wallet.MyWalletFrgmt
import com.mx.lorrero.ui.order.OrderDetailFrgmt
import com.mx.lorrero.ui.order.OrderFrgmt
import com.mx.lorrero.ui.order.OrderListFrgmt
import com.mx.lorrero.ui.order.OrderRunnerIndexFrgmt
import com.mx.lorrero.ui.order.adapter.OrderListAdapter
import com.mx.lorrero.ui.widget.TabPageIndicator
import com.mx.lorrero.ui.widget.topbar.TopBar
import com.mx.lorrero.utils.OrderStatusUtils
import com.mx.lorrero.utils.UserHelper
import com.mx.lorrero.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.widget.refresh.SmartRefreshLayout
import java.math.BigDecimal
import java.time.Duration

/** The order jobs (J41-J46), from the Orders tab against the stand-in server. */
class OrderJobsTest : AppTestBase() {
    /**
     * Account for every order here: `launchLoggedIn(me)` and `server.addOrder(me, ...)` must use
     * the same value, or the seeded orders would not show in this user's lists.
     */
    private val me = "13800000001"

    /** Opens the Orders tab, picks the tab of [status] and waits for its list to show [rows] rows. */
    private fun ordersTab(status: Int, rows: Int = 1): OrderListFrgmt {
        click(R.id.rbTabOrder)
        // Status codes start at 1 and map to tab index `status - 1`, so status 3 clicks the third
        // tab (index 2).
        v<TabPageIndicator>(R.id.tab).getChildAt(status - 1).performClick()
        // Re-run on every poll, since list fragments can appear after the tab click. One list
        // fragment can exist per tab, so the match needs both the `TYPE` argument and
        // `isSupportVisible`. `single()` throws unless exactly one `OrderFrgmt` is attached.
        val list = {
            top.childFragmentManager.fragments.filterIsInstance<OrderFrgmt>().single().childFragmentManager.fragments
                    .filterIsInstance<OrderListFrgmt>().firstOrNull { it.arguments!!.getInt("TYPE") == status && it.isSupportVisible }
        }
        // Waits for an exact size, so more rows than `rows` also keeps waiting; callers pass the
        // precise count (default 1).
        waitFor("$rows rows of status $status") { list()?.listHelper?.size() == rows }
        return list()!!
    }

    private fun rv(list: OrderListFrgmt) = list.requireView().findViewById<RecyclerView>(R.id.rvList)!!

    private fun row(list: OrderListFrgmt, i: Int = 0): View {
        // Idles first so pending layout binds view holders. `findViewHolderForAdapterPosition`
        // returns null for rows not laid out, which is why callers scroll before reaching far
        // rows.
        idle()
        return rv(list).findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Taps row [i] and waits for its details. */
    private fun openDetail(list: OrderListFrgmt, i: Int = 0): OrderDetailFrgmt {
        row(list, i).performClick()
        val d = waitForTop<OrderDetailFrgmt>()
        // The detail page is on top before its request answers, so the test waits until the order
        // number is filled in.
        waitFor("details") { text(R.id.tvOrderNo).isNotEmpty() }
        return d
    }

    /**
     * Advances the main looper's clock by `ms`, running the delayed tasks that fall due in that
     * span.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    private fun popupClick(id: Int) {
        popup().findViewById<View>(id).performClick()
        idle()
    }

    private fun pull(list: OrderListFrgmt) {
        val layout = list.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // A fake drag at x = 100: down at y = 10, moves to 40 and then 400, and up at 400. That
        // 390-pixel pull down is what starts the refresh layout's reload.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f))
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
    }

    /**
     * Order numbers in adapter order, so tests can compare list order against the order in which
     * orders were created.
     */
    private fun rowSns(list: OrderListFrgmt) = list.listHelper.data.map { it.getString("order_sn") }

    @Test
    fun j41_listOrdersByStatusWithRefreshAndLoadMore() {
        launchLoggedIn(me)
        // Sixteen waiting orders; the status-3 order added next must not appear in the status-1
        // tab.
        val waiting = (1..16).map { server.addOrder(me, 2) }
        server.addOrder(me, 1, status = 3)
        // The first page shows 15 rows, so the 16th arrives only after scrolling to the end
        // triggers load-more.
        val list = ordersTab(1, rows = 15)
        rv(list).scrollToPosition(15)
        waitFor("second page") { list.listHelper.size() == 16 }
        // The list is newest first: the reverse of creation order across both pages.
        assertEquals(waiting.reversed().map { it.sn }, rowSns(list))
        val delivering = ordersTab(3)
        assertEquals("配送中", delivering.listHelper.data[0].getString("status_text"))
        // Added after the delivering tab loaded, so it appears only after the pull-to-refresh
        // below, which takes the size from 1 to 2 with it at the top.
        val more = server.addOrder(me, 3, status = 3)
        pull(delivering)
        waitFor("refresh") { delivering.listHelper.size() == 2 }
        assertEquals(more.sn, rowSns(delivering)[0])
    }

    @Test
    fun j42_orderDetailInEachStatus() {
        launchLoggedIn(me)
        // Detail layout per status, indexed by `status - 1`; for example, status 4 expects
        // `order_detail_finish`.
        val layouts = listOf(R.layout.order_detail_waiting, R.layout.order_detail_picking, R.layout.order_detail_delivery,
                R.layout.order_detail_finish, R.layout.order_detail_cancel)
        for (status in 1..5) {
            val o = server.addOrder(me, 2, status = status)
            val d = openDetail(ordersTab(status))
            assertEquals(layouts[status - 1], d.layoutId())
            // `STATUS` is indexed by the status code itself, not `status - 1`.
            assertEquals(STATUS[status] + "订单详情", v<TopBar>(R.id.topBar).title())
            assertEquals(o.sn, text(R.id.tvOrderNo))
            // `runner` is null when no runner has the order's id. The assertion then also expects
            // a null view text, which holds when the layout has no `tvRunnerName`.
            val runner = server.runners.firstOrNull { it.id == o.runnerId }
            assertEquals(runner?.name, top.requireView().findViewById<TextView>(R.id.tvRunnerName)?.text?.toString())
            // Pops back and idles so the next loop's `ordersTab` starts from the orders screen.
            d.pop(); idle()
        }
    }

    @Test
    fun j43_cancelAnOrder() {
        launchLoggedIn(me)
        val fromList = server.addOrder(me, 2)
        val fromDetail = server.addOrder(me, 4)
        // Newest first, so `fromDetail` (added second) is row 0 and `fromList` is row 1.
        val list = ordersTab(1, rows = 2)
        // On a waiting row, the action button opens the cancel confirmation popup.
        row(list, 1).findViewById<TextView>(R.id.btnHandle).performClick(); idle()
        assertEquals("是否取消该订单", popup().findViewById<TextView>(R.id.tvContent).text)
        popupClick(R.id.btnOk)
        waitFor("list reload") { list.listHelper.size() == 1 }
        // Cancelling sets the server status to 5, the cancel code that `orderStatusRules` checks.
        assertEquals(5, fromList.status)
        openDetail(list)
        click(R.id.btnCancel)
        popupClick(R.id.btnOk)
        // Cancelling from the details closes that page, and the waiting list reloads empty.
        waitFor("detail closed and list empty") { top !is OrderDetailFrgmt && list.listHelper.isEmpty() }
        assertEquals(5, fromDetail.status)
        // The cancelled tab keeps the newest-created-first order: `fromDetail`, then `fromList`.
        assertEquals(listOf(fromDetail.sn, fromList.sn), rowSns(ordersTab(5, rows = 2)))
        my().requireView().findViewById<View>(R.id.btnWallet).performClick()
        val records = waitForTop<MyWalletFrgmt>().requireView().findViewById<RecyclerView>(R.id.rvList)
        // Waiting for position 1 makes sure at least two wallet records are bound before row 0 is
        // read.
        waitFor("refund rows") { records.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("订单退款", "+10.00"), records.findViewHolderForAdapterPosition(0)!!.itemView.let { r ->
            listOf(R.id.tvType, R.id.tvChangeBalance).map { r.findViewById<TextView>(it).text.toString() } })
    }

    @Test
    fun j44_rateAFinishedOrder() {
        launchLoggedIn(me)
        // Three finished orders, shown newest first: row 0 is `inDetail`, row 1 is `inList` and
        // row 2 is `gone`.
        val gone = server.addOrder(me, 2, status = 4)
        val inList = server.addOrder(me, 2, status = 4)
        val inDetail = server.addOrder(me, 3, status = 4)
        val list = ordersTab(4, rows = 3)
        row(list, 1).findViewById<TextView>(R.id.btnHandle).performClick(); idle()
        popup().findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        popupClick(R.id.btnOk)
        // The row's data gets `comment` = 1 once the server accepts the rating and the list
        // reloads.
        waitFor("rated row") { list.listHelper.data.any { it.getInt("comment") == 1 } }
        assertEquals(4, inList.score)
        assertEquals("已评价", row(list, 1).findViewById<TextView>(R.id.btnHandle).text)
        // Opens row 0, which is `inDetail`.
        openDetail(list)
        click(R.id.btnComment)
        popup().findViewById<RatingBar>(R.id.ratingBar).rating = 3f
        popupClick(R.id.btnOk)
        waitFor("rated detail") { text(R.id.btnComment) == "已评价" }
        assertEquals(3, inDetail.score)
        val stars = v<RatingBar>(R.id.ratingBar)
        assertEquals(5, stars.numStars)
        assertEquals(3f, stars.rating)
        // A rated order's details show a 5-star bar with the given rating and a disabled rating
        // button.
        assertFalse(v<View>(R.id.btnComment).isEnabled)
        // An order the server no longer has: its details fail, and its rating dialog still opens
        top.pop(); idle()
        // Removing the order from the server makes its detail request fail, while the list still
        // holds its row.
        server.orders.remove(gone)
        // Row 2 has no view holder until it is scrolled into layout.
        rv(list).scrollToPosition(2)
        row(list, 2).performClick()
        waitForTop<OrderDetailFrgmt>()
        waitFor("details fail") { lastToast() == "订单不存在" }
        click(R.id.btnComment)
        // The rating popup still opens even though the details never loaded.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
    }

    @Test
    fun j45_runnerProfile() {
        launchLoggedIn(me)
        val o = server.addOrder(me, 2, status = 2)
        // A second order of the same runner, already rated 5 stars and then finished. It supplies
        // the profile's finished count and rating figures checked below.
        val done = server.addOrder(me, 2).apply { runnerId = o.runnerId; comment = 1; score = 5 }
        server.setStatus(done.id, 4)
        openDetail(ordersTab(2))
        click(R.id.btnRunnerDetail)
        waitForTop<OrderRunnerIndexFrgmt>()
        val runner = server.runners.first { it.id == o.runnerId }
        waitFor("profile") { text(R.id.tvUserInfo).isNotEmpty() }
        // Name, three spaces, then the sex label, where `sex` 1 picks the first label.
        assertEquals(runner.name + "   " + (if (runner.sex == 1) "男" else "女"), text(R.id.tvUserInfo))
        assertEquals("签约时间： " + runner.signTime, text(R.id.tvTime))
        assertEquals("1笔", text(R.id.tvFinishCount))
        assertEquals("50%", text(R.id.tvLiveness))
        assertEquals("100%", text(R.id.tvProgress5))
    }

    @Test
    fun j46_payTheGoodsCostOfABuyOrder() {
        launchLoggedIn(me, balance = "100")
        val o = server.addOrder(me, 1, status = 2)
        // Goods cost of 25.50 against a balance of 100.
        server.setCommodity(o.id, "25.50")
        openDetail(ordersTab(2))
        assertEquals("\uffe525.50", text(R.id.tvGoodsPrice))
        // Both third-party providers must end unpaid, with a cancel toast and `commodityPaid`
        // still false.
        for (provider in listOf(R.id.btnAli, R.id.btnWx)) {
            click(R.id.btnGoodsPayStatus)
            popupClick(provider)
            popupClick(R.id.btnOk)
            if (provider == R.id.btnWx) {
                waitFor("WeChat") { shadowOf(activity).peekNextStartedActivity() != null }
                // Builds the WeChat callback activity from the intent the app started, which ends
                // that payment as cancelled.
                Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
            }
            waitFor("unpaid") { lastToast() == "支付已取消" }
            assertFalse(o.commodityPaid)
            // Clears toasts so the next pass waits for a new one rather than matching this one.
            ShadowToast.reset()
            // Lets delayed main-thread tasks from this attempt run before the next tap.
            idleFor(600)
        }
        click(R.id.btnGoodsPayStatus)
        popupClick(R.id.btnBalance)
        popupClick(R.id.btnOk)
        waitFor("paid") { text(R.id.btnGoodsPayStatus) == "已支付" }
        assertTrue(o.commodityPaid)
        // 100 − 25.50 = 74.50, on the server user and in `UserHelper`'s local copy alike.
        assertEquals(BigDecimal("74.50"), server.user(me)!!.balance)
        assertEquals("74.50", UserHelper.getInstance().get().balance)
        assertFalse(v<View>(R.id.btnGoodsPayStatus).isEnabled)
        // A cancelled buy order with a goods cost, used to check that the goods-pay button is
        // hidden in that status.
        server.setCommodity(server.addOrder(me, 1, status = 5).id, "9")
        top.pop()
        openDetail(ordersTab(5))
        assertEquals(View.GONE, v<View>(R.id.btnGoodsPayStatus).visibility)
    }

    @Test
    fun orderStatusRules() {
        val checks = listOf(OrderStatusUtils::isWaiting, OrderStatusUtils::isPicking, OrderStatusUtils::isDelivery,
                OrderStatusUtils::isFinish, OrderStatusUtils::isCancel)
        // For each code 0..6, only the predicate at position `code − 1` is true; 0 and 6 match
        // none. For example, status 3 expects [false, false, true, false, false].
        for (status in 0..6) assertEquals("status $status", (1..5).map { it == status }, checks.map { it(status) })
        assertTrue(OrderStatusUtils.isComment(1))
        assertFalse(OrderStatusUtils.isComment(0))
        // A row that showed a rated order, then reused for a waiting one, can cancel again
        val adapter = OrderListAdapter()
        // Gives the adapter a laid-out `RecyclerView` so `onCreateViewHolder` has a parent.
        val rv = RecyclerView(RuntimeEnvironment.getApplication()).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        adapter.setNewData(listOf("""{"status":4,"comment":1}""", """{"status":1}""").map { JsonWrapper(JSONObject.parseObject(it)) })
        val holder = adapter.onCreateViewHolder(rv, adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        // Rebinds the same holder that showed a rated finished order to a waiting order, so
        // leftover state from the first bind would show up here.
        adapter.onBindViewHolder(holder, 1)
        assertEquals("取消订单", holder.getView<TextView>(R.id.btnHandle).text.toString())
        assertTrue(holder.getView<View>(R.id.btnHandle).isEnabled)
    }
}
