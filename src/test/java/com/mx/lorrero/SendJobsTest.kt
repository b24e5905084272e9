/*
 * Runs the ordering flows on the main screen's send form against the test `server`. `sendTab`
 * grants location and storage permissions, logs in, adds two saved addresses and waits for the
 * goods categories; each test then fills the form through popups, sheets and wheel pickers and
 * submits. Helpers read views from Robolectric's latest popup window or latest dialog, so each
 * must follow the tap that opens it. After submitting, tests check the order record the server
 * stored, the balance on the server user and on `UserHelper`'s local copy, and which fragment is
 * on top.
 */
package com.mx.lorrero

import android.Manifest
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps2d.AMap
import com.amap.api.services.core.PoiItem
import com.contrarywind.view.WheelView
import com.mx.lorrero.server.StandInServer
import com.mx.lorrero.ui.MainFrgmt
import com.mx.lorrero.ui.order.OrderDetailFrgmt
import com.mx.lorrero.ui.order.OrderPayFrgmt
import com.mx.lorrero.ui.send.SendFeeDetailFrgmt
import com.mx.lorrero.ui.send.SendSelectAddressFrgmt
import com.mx.lorrero.ui.send.coupon.SendSelectCouponListFrgmt
import com.mx.lorrero.ui.send.msg.MsgListFrgmt
import com.mx.lorrero.ui.widget.BaseSendHelpInfo
import com.mx.lorrero.ui.widget.GaoDeMapView
import com.mx.lorrero.utils.UserHelper
import com.mx.lorrero.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import vc.xandroid.core.adapter.base.BaseQuickAdapter
import java.math.BigDecimal
import java.time.LocalDate

/** The ordering jobs (J21-J35), run from the launcher activity on the Send tab against the stand-in server. */
class SendJobsTest : AppTestBase() {

    /**
     * A getter, so each read goes back to `UserHelper` and sees what the app wrote after login.
     */
    private val me get() = UserHelper.getInstance().get()

    private fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /**
     * Throws if the latest popup has no view with `id`.
     */
    private fun <T : View> p(id: Int): T = popup().findViewById<T>(id)!!

    /**
     * Depth-first list of `root` and all its descendants, root first; a non-`ViewGroup` yields
     * just itself.
     */
    private fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Taps row [i] of a list once it is loaded. */
    private fun row(list: () -> RecyclerView, i: Int) {
        // Needs both adapter data past index `i` and a bound holder, because a row that is in the
        // data but not yet laid out has no holder to click.
        waitFor("row $i") { (list().adapter as BaseQuickAdapter<*, *>).data.size > i && list().findViewHolderForAdapterPosition(i) != null }
        list().findViewHolderForAdapterPosition(i)!!.itemView.performClick(); idle()
    }

    private fun popupRow(i: Int) = row({ p(R.id.rvList) }, i)

    /** Turns the wheels of the picker on top to [index] and confirms. */
    private fun pick(vararg index: Int) {
        // The picker counts as open when the latest dialog is showing and holds at least one
        // `WheelView`.
        waitFor("picker") { ShadowDialog.getLatestDialog()?.let { it.isShowing && views(it.window!!.decorView).any { v -> v is WheelView } } == true }
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // Pairs wheels in tree order with the indexes given; extra wheels or extra indexes are
        // ignored, so `pick(0, 2)` sets only the first two wheels.
        views(root).filterIsInstance<WheelView>().zip(index.toList()).forEach { (w, i) -> w.setCurrentItem(i) }
        // Clicks every clickable text view with the confirm label in the dialog.
        views(root).filter { it is TextView && it.text == "确定" && it.hasOnClickListeners() }.forEach { it.performClick() }
        idle()
    }

    /** The right-hand text of an item label. */
    private fun right(id: Int) = views(v(id)).filterIsInstance<TextView>()[1].text.toString()

    private fun price() = text(R.id.tvTotalPrice).removePrefix("￥").removeSuffix(" 元").toDouble()

    private fun sendTab(balance: String = "100"): StandInServer.User {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val u = launchLoggedIn(balance = balance)
        // Saved addresses for the logged-in user. The sheets list them in this order, so row 0 is
        // the first and row 1 the second, as j22's start and end names confirm.
        server.addresses += StandInServer.Address(901, u.id, "张三", "13900000000", "家", "深圳市福田区市民中心", "1栋", 1, 22.5431, 114.0579)
        server.addresses += StandInServer.Address(902, u.id, "李四", "13900000001", "公司", "深圳市南山区科技园", "2栋", 0, 22.5405, 113.9345)
        // Categories count as loaded once the selected category shows the first expected label.
        waitFor("categories") { text(R.id.tvSelectType) == "美食" }
        return u
    }

    /** Start at saved address 0, end at saved address 1, via the saved-address sheets. */
    private fun savedAddresses() {
        click(R.id.btnStartActiveAddress); popupRow(0)
        click(R.id.btnEndActiveAddress); popupRow(1)
    }

    private fun sendOrder(type: Int = R.id.rbHelpSend) {
        click(type)
        savedAddresses()
        // The goods row picked here becomes the order's commodity type that j22 checks.
        click(R.id.btnGoodsInfo); popupRow(1)
        // A positive total means the server's price calculation has answered.
        waitFor("price") { price() > 0 }
    }

    private fun submitAndPay(button: Int) {
        click(R.id.btnSubmit)
        // The pay dialog counts as open once its balance button exists.
        waitFor("pay dialog") { popup().findViewById<View>(R.id.btnBalance) != null }
        // Selects the pay method and then confirms, inside the same popup.
        p<View>(button).performClick(); p<View>(R.id.btnOk).performClick(); idle()
    }

    private fun popupText(text: String) {
        waitFor("popup") { popup().findViewById<View>(R.id.etContent) != null }
        p<EditText>(R.id.etContent).setText(text); p<View>(R.id.btnOk).performClick(); idle()
    }

    @Test
    fun j21_buyForMe() {
        sendTab()
        // Row 1 of the goods types becomes the selected category, checked next.
        row({ v(R.id.rvGoodsType) }, 1)
        assertEquals("超市", text(R.id.tvSelectType))
        click(R.id.btnStartActiveAddress); popupRow(0)
        click(R.id.rbNear)
        click(R.id.btnEndActiveAddress); popupRow(1)
        click(R.id.btnSetGoodsPrice); popupText("20")
        type(R.id.etRemark, "两瓶水")
        // The total must include the 20 goods prepayment, so it has to exceed 20.
        waitFor("price") { price() > 20 }
        submitAndPay(R.id.btnBalance)
        waitForTop<OrderDetailFrgmt>()
        val o = server.orders.single()
        // Expects type 1 with `buyType` 1, the chosen category, the end address joined with its
        // detail, the remark, and a mileage string of "3.0".
        assertEquals(listOf(1, 1, "超市", "深圳市南山区科技园2栋", "两瓶水", "3.0"), listOf(o.type, o.buyType, o.commodityType, o.endAddress, o.remarks, o.mileage))
        assertTrue(o.fees.any { it.detail == "商品预付款" && it.price.toDouble() == 20.0 })
    }

    @Test
    fun j22_send() {
        sendTab()
        sendOrder()
        click(R.id.btnOrderRemark); popupText("轻拿轻放")
        submitAndPay(R.id.btnBalance)
        waitForTop<OrderDetailFrgmt>()
        val o = server.orders.single()
        assertEquals(listOf(2, "数码", "轻拿轻放", "张三", "深圳市福田区市民中心1栋", "李四"),
                listOf(o.type, o.commodityType, o.remarks, o.startName, o.startAddress, o.endName))
        waitFor("details") { text(R.id.tvOrderNo) == o.sn }
        // Cancelling from the details must end with server status 5.
        click(R.id.btnCancel); p<View>(R.id.btnOk).performClick()
        waitFor("cancelled") { o.status == 5 }
    }

    @Test
    fun j23_pickUpAtATime() {
        sendTab()
        sendOrder(R.id.rbHelpPick)
        // The expected label shape takes the day-after-tomorrow prefix and minute 20 from this
        // wheel selection.
        click(R.id.btnSelectTime); pick(99, 3, 2)
        val time = right(R.id.btnSelectTime)
        assertTrue(time, time.matches(Regex("后天\\d\\d:20")))
        submitAndPay(R.id.btnBalance)
        waitForTop<OrderDetailFrgmt>()
        val o = server.orders.single()
        // The stored `startTime` is today plus two days, a space, and the label's time with its
        // day prefix removed.
        assertEquals(listOf(3, LocalDate.now().plusDays(2).toString() + " " + time.removePrefix("后天")), listOf(o.type, o.startTime))
    }

    @Test
    fun j24_queueForMe() {
        sendTab()
        click(R.id.rbHelpWait)
        row({ v(R.id.rvGoodsType) }, 2)
        click(R.id.btnStartActiveAddress); popupRow(0)
        click(R.id.btnSelectTimeDuration); pick(0, 2)
        // Wheel indexes (0, 2) give a 3-hour duration, which is stored as `hours` "3".
        assertEquals("预计3小时", right(R.id.btnSelectTimeDuration))
        type(R.id.etRemark, "两人")
        click(R.id.btnSubmit)
        // A queue order needs only one confirmation: it ends paid with no pay dialog and with
        // `startTime` "0".
        p<View>(R.id.btnOk).performClick()
        waitForTop<OrderDetailFrgmt>()
        val o = server.orders.single()
        assertEquals(listOf(4, "票务排队", "3", "0", "两人", true), listOf(o.type, o.commodityType, o.hours, o.startTime, o.remarks, o.paid))
    }

    @Test
    fun j25_generalHelpWithThankFee() {
        val u = sendTab()
        click(R.id.rbHelpAll)
        click(R.id.btnStartActiveAddress); popupRow(0)
        // Indexes (0, 1) give 2 hours, stored as `hours` "2".
        click(R.id.btnSelectTimeDuration); pick(0, 1)
        click(R.id.btnThankFee); popupText("5")
        type(R.id.etRemark, "搬家")
        click(R.id.btnSubmit)
        p<View>(R.id.btnOk).performClick(); idle()
        waitFor("pay dialog") { popup().findViewById<View>(R.id.btnBalance) != null }
        p<View>(R.id.btnBalance).performClick(); p<View>(R.id.btnOk).performClick()
        waitForTop<OrderDetailFrgmt>()
        val o = server.orders.single()
        assertEquals(listOf(5, "2", "搬家", 5.0), listOf(o.type, o.hours, o.remarks, o.amount.toDouble()))
        // The 5 thank fee is the order amount, so the balance goes from 100 to 95.00.
        assertEquals("95.00", u.balance.toPlainString())
    }

    @Test
    fun j26_chooseServiceCity() {
        sendTab()
        // Wheel indexes (2, 0) choose the city shown next, and its city id is stored on the local
        // user.
        click(R.id.btnAddress); pick(2, 0)
        assertEquals("广州市", text(R.id.btnAddress))
        assertEquals("440100", me.cityId)
    }

    @Test
    fun j27_mapShowsLocationAndNearbyRunners() {
        sendTab()
        val map = v<GaoDeMapView>(R.id.sendMap).map
        // Reads the map's private `markers` list by reflection, to count the markers drawn on it.
        val markers = AMap::class.java.getDeclaredField("markers").apply { isAccessible = true }
        waitFor("runners") { (markers.get(map) as List<*>).size == 4 }
        assertEquals("深圳市", text(R.id.btnAddress))
        assertEquals("440300", me.cityId)
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone's height, so the places list under the map shows rows
    fun j28_pickAddressOnMapAndBySearch() {
        sendTab()
        click(R.id.rbHelpSend)
        click(R.id.btnStartAddress)
        waitForTop<SendSelectAddressFrgmt>()
        // The page first shows the place found for the current location.
        waitFor("map poi") { text(R.id.tvAddress) == "广东省深圳市福田区深圳市民中心" }
        waitFor("rows") { v<RecyclerView>(R.id.rvList).findViewHolderForAdapterPosition(1) != null }
        click(R.id.btnSelectAddress)
        waitFor("dialog rows") { p<RecyclerView>(R.id.rvList).findViewHolderForAdapterPosition(1) != null }
        // The dialog's row-1 place; its title must end up in the address text.
        val place = (p<RecyclerView>(R.id.rvList).adapter as BaseQuickAdapter<*, *>).data[1] as PoiItem
        p<RecyclerView>(R.id.rvList).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // the same place in the page's list, before the map answers
        v<RecyclerView>(R.id.rvList).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tapping the page's row must not let the dialog's choice be overwritten, so the address
        // still shows the dialog's place.
        assertEquals("广东省深圳市福田区" + place.title, text(R.id.tvAddress))
        waitFor("the dialog closes") { !shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing }
        click(R.id.btnSelectAddress)
        p<EditText>(R.id.etCode).setText("图书馆")
        // Searching by keyword fills the same dialog list with places, the first being the one
        // picked next.
        waitFor("tips") { (p<RecyclerView>(R.id.rvList).adapter as BaseQuickAdapter<*, *>).data.firstOrNull().let { it is PoiItem && it.title == "深圳图书馆" } }
        popupRow(0)
        waitFor("search pick") { text(R.id.tvAddress) == "广东省深圳市福田区深圳图书馆" }
        type(R.id.etName, "王五"); type(R.id.etPhone, "13900000009"); type(R.id.etAddressDetail, "3楼")
        // Confirms from the top bar, which returns to the main screen with the address filled in.
        views(v(R.id.topBar)).first { it is TextView && it.text == "确定" }.performClick(); idle()
        waitFor("back") { top is MainFrgmt }
        assertEquals("广东省深圳市福田区深圳图书馆3楼", text(R.id.btnStartAddress))
        // The chosen place's latitude and the typed name reach the send form's fields.
        assertEquals(listOf(22.5474, "王五"), v<BaseSendHelpInfo>(R.id.layoutSend).let { listOf(it.startLatitude, it.startName) })
    }

    @Test
    fun j29_livePriceFollowsChanges() {
        sendTab()
        sendOrder()
        val first = price()
        click(R.id.btnGoodsWeight); pick(2)
        // Weight index 2 adds 20 to the total.
        waitFor("weight price") { price() == first + 20 }
        click(R.id.btnThankFee); popupText("3")
        // A 3 tip on top of that gives `first` + 23.
        waitFor("tip price") { price() == first + 23 }
    }

    @Test
    fun j30_feeBreakdown() {
        sendTab()
        sendOrder()
        val total = text(R.id.tvTotalPrice).removePrefix("￥").removeSuffix(" 元")
        click(R.id.btnFeeDetail)
        waitForTop<SendFeeDetailFrgmt>()
        // The breakdown page repeats the form's total in its own wording.
        waitFor("total") { text(R.id.tvTotalPrice) == "费用合计：${total}元" }
        assertTrue(v<LinearLayout>(R.id.layoutPriceDetail).childCount > 0)
    }

    @Test
    fun j31_chooseAndDropCoupon() {
        sendTab()
        val c = server.addCoupon("13800000001", "新人券", "5")
        sendOrder()
        val full = price()
        click(R.id.btnCoupon); waitForTop<SendSelectCouponListFrgmt>()
        // First checks that leaving with no coupon returns to the form.
        views(v(R.id.topBar)).first { it is TextView && it.text == "不使用优惠劵" }.performClick()
        waitFor("back") { top is MainFrgmt }
        click(R.id.btnCoupon); waitForTop<SendSelectCouponListFrgmt>()
        row({ v(R.id.rvList) }, 0)
        waitFor("back") { top is MainFrgmt }
        // Row 0 is the 5 coupon, shown as −5.00 and taken off the total.
        assertEquals("-5.00元", right(R.id.btnCoupon))
        waitFor("discount") { price() == full - 5 }
        submitAndPay(R.id.btnBalance)
        waitForTop<OrderDetailFrgmt>()
        assertEquals(c.id, server.orders.single().couponId)
        // The order and the coupon point at each other: the order stores the coupon id, and the
        // coupon stores the order id.
        assertEquals(server.orders.single().id, c.usedOrderId)
    }

    @Test
    fun j32_addTip() {
        sendTab()
        sendOrder()
        val before = price()
        click(R.id.btnThankFee); popupText("3")
        waitFor("tip price") { price() == before + 3 }
        submitAndPay(R.id.btnBalance)
        waitForTop<OrderDetailFrgmt>()
        // The tip is stored as its own fee line on the order.
        assertTrue(server.orders.single().fees.any { it.detail == "小费" && it.price.toDouble() == 3.0 })
    }

    @Test
    fun j33_payWithBalanceMovesBalance() {
        val u = sendTab()
        sendOrder()
        val price = price()
        // The server user's balance drops to 1.00 while the local copy still says 100, so only the
        // server refuses.
        u.balance = BigDecimal("1.00")
        submitAndPay(R.id.btnBalance)
        waitFor("refused") { lastToast() == "余额不足" }
        // A refused payment leaves no order, keeps the form on top and leaves the local balance
        // unchanged.
        assertEquals(listOf(true, "100"), listOf(top is MainFrgmt && server.orders.isEmpty(), me.balance))
        u.balance = BigDecimal("100.00")
        submitAndPay(R.id.btnBalance)
        waitForTop<OrderDetailFrgmt>()
        // Paid from 100, so both balances drop by the form's total, within 0.001.
        assertEquals(100 - price, u.balance.toDouble(), 0.001)
        assertEquals(100 - price, me.balance.toDouble(), 0.001)
    }

    @Test
    fun j33_payWithWeChatOrAlipayEndsUnpaid() {
        val u = sendTab()
        sendOrder()
        submitAndPay(R.id.btnWx)
        waitFor("wechat") { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WXPayEntryActivity::class.java.name, intent.component!!.className)
        // Builds the WeChat callback activity from the started intent, which ends this payment
        // unpaid.
        Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup()
        idle()
        submitAndPay(R.id.btnAli)
        waitFor("alipay") { server.payments.size == 2 }
        Thread.sleep(300); idle()
        // Two payment records in submit order, WeChat (type 2) then Alipay (type 1), and neither
        // paid.
        assertEquals(listOf(2 to false, 1 to false), server.payments.map { it.payType to it.paid })
        assertTrue(server.orders.none { it.paid })
        assertEquals("100.00", u.balance.toPlainString())
        // No balance moved on either side, and the form stays on top.
        assertEquals("100", me.balance)
        assertTrue(top is MainFrgmt)
    }

    @Test
    fun j34_settleUnpaidOrder() {
        val u = server.addUser("13800000001", balance = "100")
        val o = server.addOrder("13800000001", 4, status = 4, amount = "0")
        // Logs in by writing the server user's token and phone straight into `UserHelper`, instead
        // of calling `launchLoggedIn`.
        UserHelper.getInstance().get().apply { token = u.token; phone = u.mobile; balance = "100" }
        UserHelper.getInstance().login()
        launch()
        // Launching with an unpaid finished order opens the pay page instead of the main screen.
        waitForTop<OrderPayFrgmt>()
        waitFor("amount") { text(R.id.tvAmount) == "40.00元" }
        click(R.id.btnBalance); click(R.id.btnOk)
        waitForTop<MainFrgmt>()
        assertTrue(o.feePaid)
        // 100 − 40.00 = 60.00 on the server user.
        assertEquals("60.00", u.balance.toPlainString())
    }

    @Test
    fun j35_readMessages() {
        sendTab()
        // Nineteen plain messages and one with a body, twenty in all.
        repeat(19) { server.addMessage("13800000001", "通知$it", "") }
        server.addMessage("13800000001", "系统通知", "您的优惠券即将过期")
        click(R.id.btnMsg)
        waitForTop<MsgListFrgmt>()
        waitFor("rows") { v<RecyclerView>(R.id.rvList).findViewHolderForAdapterPosition(1) != null }
        // All twenty fit on the first page.
        assertEquals(20, (top as MsgListFrgmt).listHelper.size())
        val item = v<RecyclerView>(R.id.rvList).findViewHolderForAdapterPosition(1)!!.itemView
        // Row 1 holds the message added last, the one with a body.
        assertEquals("系统通知", item.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals("您的优惠券即将过期", item.findViewById<TextView>(R.id.tvContent).text)
        assertFalse(item.findViewById<TextView>(R.id.tvTime).text.isEmpty())
    }
}
