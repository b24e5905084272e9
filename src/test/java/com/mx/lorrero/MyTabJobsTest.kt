package com.mx.lorrero

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.amap.api.services.core.PoiItem
import com.mx.lorrero.server.StandInServer
import com.mx.lorrero.ui.my.address.AddressEditFrgmt
import com.mx.lorrero.ui.my.address.AddressListFrgmt
import com.mx.lorrero.ui.my.coupon.MyCouponFrgmt
import com.mx.lorrero.ui.my.coupon.MyCouponListFrgmt
import com.mx.lorrero.ui.my.coupon.exchange.MyCouponExchangeFrgmt
import com.mx.lorrero.ui.my.invite.MyInviteFrgmt
import com.mx.lorrero.ui.my.invoice.MyInvoiceApplyFrgmt
import com.mx.lorrero.ui.my.invoice.MyInvoiceListFrgmt
import com.mx.lorrero.ui.my.invoice.MyInvoiceSelectOrderListFrgmt
import com.mx.lorrero.ui.my.price.MyPriceListFrgmt
import com.mx.lorrero.ui.my.wallet.MyWalletFrgmt
import com.mx.lorrero.ui.my.wallet.recharge.MyWalletRechargeFrgmt
import com.mx.lorrero.ui.widget.TabPageIndicator
import com.mx.lorrero.ui.widget.topbar.TopBar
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
import org.robolectric.shadows.ShadowToast
import vc.xandroid.core.adapter.base.BaseQuickAdapter
import java.math.BigDecimal

/** The My tab's jobs (J11-J20), run from the launcher activity against the stand-in server. */
class MyTabJobsTest : AppTestBase() {

    /**
     * Opens the My tab, then taps the given button on its page.
     */
    private fun my(button: Int) = my().requireView().tap(button)
    /**
     * This is the application's most recent popup window, so popup() always reads whichever dialog
     * was opened last.
     */
    private val popupWindow get() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    private fun popup(): View = popupWindow.contentView
    /**
     * The TopBar's third child is the right-hand title, which these tests tap to save or exchange
     * and read for the city.
     */
    private fun rightTitle() = v<TopBar>(R.id.topBar).getChildAt(2) as TextView
    private fun View.tv(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.tap(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun View.list() = findViewById<RecyclerView>(R.id.rvList)
    /**
     * This counts the adapter's data, so empty and loading rows are never counted.
     */
    private fun RecyclerView.count() = (adapter as BaseQuickAdapter<*, *>).data.size
    /**
     * Waits until the data reaches row i, scrolls to it, then waits for layout to finish and for a
     * data row (type 0) to be bound at i.
     */
    private fun RecyclerView.row(i: Int): View {
        waitFor("row $i") { count() > i }
        scrollToPosition(i)
        waitFor("row $i") { !isLayoutRequested && findViewHolderForAdapterPosition(i)?.itemViewType == 0 }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * Picks the coupon list child page by its TYPE argument.
     */
    private fun coupons(type: String) = top.childFragmentManager.fragments.filterIsInstance<MyCouponListFrgmt>()
            .first { it.arguments!!.getString("TYPE") == type }
    /**
     * A depth-first search for a TextView whose text matches exactly.
     */
    private fun View.find(text: String): View? = if (this is TextView && this.text.toString() == text) this
            else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(text) } }

    /** A pull down on the list, as a finger drags it. */
    private fun pull(layout: View) {
        // Press at y 10, then move to 60 and to 400, then lift: a 390-pixel downward drag at x
        // 100.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f))
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        idle()
    }

    /**
     * Ids start at 900 plus the current count, so each seeded address has its own id; every one
     * gets the same phone and the label 家.
     */
    private fun address(u: StandInServer.User, name: String, place: String, lat: Double, lng: Double, default: Int) =
            StandInServer.Address(900 + server.addresses.size, u.id, name, "13900000000", "家", place, "", default, lat, lng)

    @Test
    fun j11_listAndDeleteSavedAddresses() {
        val u = launchLoggedIn()
        server.addresses += address(u, "张三", "广东省深圳市福田区莲花山公园", 22.5547, 114.0597, 1)
        server.addresses += address(u, "李四", "广东省深圳市南山区世界之窗", 22.5356, 113.9737, 0)
        my(R.id.btnAddress)
        val rows = waitForTop<AddressListFrgmt>().requireView().list()
        waitFor("two addresses") { rows.count() == 2 }
        // Deleting row 0 first asks for confirmation in a popup; the address goes only after OK is
        // tapped.
        rows.row(0).tap(R.id.btnDelete)
        assertEquals("确定删除该地址", popup().tv(R.id.tvContent))
        popup().tap(R.id.btnOk)
        // The server, the list and the popup must all settle before the remaining row is checked.
        waitFor("deleted") { server.addresses.size == 1 && rows.count() == 1 && !popupWindow.isShowing }
        assertEquals("李四", server.addresses[0].username)
        assertEquals("广东省深圳市南山区世界之窗", rows.row(0).tv(R.id.tvAddressDetail))
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone's height, so the places list under the map shows rows
    fun j12_addAddressOnTheMap() {
        val u = launchLoggedIn()
        server.addresses += address(u, "张三", "广东省深圳市福田区莲花山公园", 22.5547, 114.0597, 1)
        // Location and storage permissions are granted up front so the map page can locate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        click(R.id.btnStartActiveAddress) // the order form's address dialog, opened once before
        // The dialog lists the one seeded address.
        waitFor("saved address") { popup().list().count() == 1 }
        popup().tap(R.id.tvCancel)
        my(R.id.btnAddress)
        waitForTop<AddressListFrgmt>()
        click(R.id.btnAddAddress)
        waitForTop<AddressEditFrgmt>()
        // The edit page must first locate and fill in its address before the nearby places are
        // used.
        waitFor("located") { text(R.id.tvSelectAddress) == "广东省深圳市福田区深圳市民中心" }
        val rows = top.requireView().list()
        val tapped = rows.row(1)
        val place = (rows.adapter as BaseQuickAdapter<*, *>).data[1] as PoiItem
        tapped.performClick(); tapped.performClick() // twice, before the map answers
        // The shown address is the province, city and district prefix followed by the tapped
        // place's title.
        assertEquals("广东省深圳市福田区" + place.title, text(R.id.tvSelectAddress))
        click(R.id.btnSelectAddress)
        popup().findViewById<EditText>(R.id.etCode).setText("图书馆")
        // Typing a search word must give exactly one tip, and picking it replaces the address.
        waitFor("tips") { popup().list().count() == 1 }
        popup().list().row(0).performClick()
        waitFor("picked") { text(R.id.tvSelectAddress) == "广东省深圳市福田区深圳图书馆" }
        type(R.id.etName, "王五"); type(R.id.etPhone, "13900000002"); type(R.id.etAddressDetail, "3楼")
        // 公司 sets the label and the switch makes the address the default, matching the label and
        // the 1 asserted below.
        click(R.id.rbCompany); click(R.id.cbMsgSwitch)
        // The right title saves the address and returns to the list.
        rightTitle().performClick()
        waitForTop<AddressListFrgmt>()
        val a = server.addresses.last()
        assertEquals(listOf("王五", "13900000002", "公司", "3楼", 1), listOf(a.username, a.phone, a.label, a.street, a.isDefault))
        assertEquals(22.5474, a.lat, 1e-6)
        // The order form's address dialog must now hold both addresses, with the new one first.
        activity.onBackPressed(); click(R.id.rbTabSend); click(R.id.btnStartActiveAddress)
        waitFor("the order form lists it") { popup().list().count() == 2 }
        assertEquals("王五  13900000002", popup().list().row(0).tv(R.id.tvInfo))
    }

    @Test
    fun j13_couponsByStateInThreeTabs() {
        val u = launchLoggedIn()
        // 16 unused coupons give a full first page of 15 plus one more; one further coupon is
        // marked used and another is added with the offsets -30 and -1.
        repeat(16) { server.addCoupon(u.mobile, "满减券$it", "5") }
        server.addCoupon(u.mobile, "已用券", "3").usedOrderId = 99
        server.addCoupon(u.mobile, "过期券", "2", -30, -1)
        my(R.id.btnCoupon)
        waitForTop<MyCouponFrgmt>()
        val page = coupons("not_used")
        val unused = page.listHelper
        waitFor("first page") { unused.size() >= 15 }
        // Added after the first page has loaded, so only a pull-to-refresh can bring it in, at the
        // top.
        server.addCoupon(u.mobile, "新券", "8")
        pull(page.requireView().findViewById(R.id.refreshLayout))
        waitFor("refreshed") { unused.size() == 15 && unused.data[0].getString("title") == "新券" }
        unused.listView.scrollToPosition(15)
        // 17 is the refreshed 15 plus the last 2 of the 17 unused coupons, loaded when scrolling
        // reaches row 15.
        waitFor("second page") { unused.size() == 17 }
        for ((i, t) in listOf("used" to "已用券", "expired" to "过期券").withIndex()) {
            // The indicator's children 1 and 2 open the used and expired tabs, each of which must
            // list only its single coupon.
            v<TabPageIndicator>(R.id.tab).getChildAt(i + 1).performClick()
            waitFor(t.first) { coupons(t.first).listHelper.data.map { it.getString("title") } == listOf(t.second) }
        }
    }

    @Test
    fun j14_redeemCouponCode() {
        launchLoggedIn()
        server.addExchangeCode("NEW2024", "新人券", "10")
        my(R.id.btnCoupon)
        waitForTop<MyCouponFrgmt>()
        val unused = coupons("not_used").listHelper
        rightTitle().performClick()
        waitForTop<MyCouponExchangeFrgmt>()
        type(R.id.etCode, "NEW2024")
        click(R.id.btnExchange)
        // Redeeming the code shows the coupon before it is claimed.
        waitFor("coupon shown") { v<View>(R.id.layoutCoupon).visibility == View.VISIBLE }
        assertEquals("新人券", text(R.id.tvLabel))
        // Claiming goes back to the coupons page, whose unused list reloads with the one coupon,
        // and the server holds only that coupon.
        click(R.id.btnGet)
        waitForTop<MyCouponFrgmt>()
        waitFor("the unused tab reloads") { unused.size() == 1 }
        assertEquals("新人券", unused.listView.row(0).tv(R.id.tvLabel))
        assertEquals("新人券", server.coupons.single().title)
    }

    @Test
    fun j15_inviteFriendsAndShare() {
        val u = launchLoggedIn()
        server.addUser("13900000011", inviter = u)
        server.addUser("13900000012", inviter = u)
        my(R.id.btnInvite)
        waitForTop<MyInviteFrgmt>()
        waitFor("friends") { text(R.id.tvCount) == "好友人数：2" }
        // Row 0 is the second invitee, with the middle digits masked.
        assertEquals("139****0012", v<RecyclerView>(R.id.rvList).row(0).tv(R.id.tvPhone))
        // a tap before user/share answers finds the share info unset, as the page's own comment says
        waitFor("invitation code") { runCatching { click(R.id.btnShare) }.isSuccess && popup().tv(R.id.tvCode) == "邀请码：${u.invitationCode}" }
        // The WeChat button must end with the toast 分享取消 and the popup closed.
        popup().tap(R.id.btnWechat)
        waitFor("share cancelled") { lastToast() == "分享取消" && !popupWindow.isShowing }
    }

    @Test
    fun j16_invoicesWithTheirOrders() {
        val u = launchLoggedIn()
        // Five orders of type 2, all with status 4, are attached to one invoice.
        val ids = (1..5).map { server.addOrder(u.mobile, 2, status = 4).id }
        server.invoices += StandInServer.Invoice(900, u.id, ids, 1, "某某公司", "91440300MA5", 1, "a@b.com",
                "", "", "", "", "", "", BigDecimal("50"))
        my(R.id.btnInvoice)
        val row = waitForTop<MyInvoiceListFrgmt>().requireView().list().row(0)
        assertTrue(row.tv(R.id.tvInfo).contains("发票抬头:  某某公司"))
        assertEquals("电子邮箱:  a@b.com", row.tv(R.id.tvReceiveInfo))
        val orders = row.findViewById<ViewGroup>(R.id.layoutOrderInfo)
        val shown = { (0 until orders.childCount).map { orders.getChildAt(it).visibility == View.VISIBLE } }
        // With five orders, the block's six children are: three orders shown, two hidden, and a
        // sixth child that reveals the hidden ones when tapped.
        assertEquals(listOf(true, true, true, false, false, true), shown())
        orders.getChildAt(5).performClick()
        assertEquals(List(6) { true }, shown())
    }

    @Test
    fun j17_applyForAnInvoice() {
        val u = launchLoggedIn()
        // Two finished orders, of 12 and 8, for the first application.
        val orders = listOf(server.addOrder(u.mobile, 2, status = 4, amount = "12"), server.addOrder(u.mobile, 3, status = 4, amount = "8"))
        my(R.id.btnInvoice)
        waitForTop<MyInvoiceListFrgmt>()
        click(R.id.btnApply)
        waitForTop<MyInvoiceApplyFrgmt>()
        click(R.id.btnSelectOrder)
        val picker = waitForTop<MyInvoiceSelectOrderListFrgmt>().requireView().list()
        // Both orders are picked; the back press returns to the form, which then reads 已选择.
        picker.row(0).performClick(); picker.row(1).performClick()
        activity.onBackPressed()
        waitForTop<MyInvoiceApplyFrgmt>()
        assertEquals("已选择", text(R.id.btnSelectOrder))
        click(R.id.btnSelectInvoiceType); popup().tap(R.id.btnPaper); popup().tap(R.id.btnOk)
        click(R.id.rbCompany); type(R.id.etCompany, "某某公司")
        type(R.id.etPhone, "13900000002"); type(R.id.etAddress, "长安街1号")
        click(R.id.btnSelectAddress)
        // The region dialog's 确定 accepts the region it shows first, which is asserted as
        // 北京市北京市东城区.
        ShadowDialog.getLatestDialog().window!!.decorView.find("确定")!!.performClick()
        assertEquals("北京市北京市东城区", text(R.id.btnSelectAddress))
        click(R.id.btnOk) // no tax number: nothing is sent
        type(R.id.etPayTaxes, "91440300MA5")
        click(R.id.btnOk) // no receiver name: nothing is sent
        type(R.id.etUserNme, "王五")
        click(R.id.btnOk)
        val list = waitForTop<MyInvoiceListFrgmt>().requireView().list()
        // Neither of the two blocked presses showed these field toasts.
        assertFalse(ShadowToast.showedToast("请填写发票抬头和纳税识别号") || ShadowToast.showedToast("请填写完整的收票信息"))
        val i = server.invoices.single()
        assertEquals(orders.map { it.id }.toSet(), i.orderIds.toSet())
        // rise 1 with a company and form 2 for paper; the province comes from the region dialog.
        assertEquals(listOf(1, 2, "某某公司", "北京市", "长安街1号"), listOf(i.rise, i.form, i.company, i.province, i.address))
        waitFor("the list reloads") { list.count() == 1 }
        val third = server.addOrder(u.mobile, 2, status = 4, amount = "5")
        click(R.id.btnApply)
        waitForTop<MyInvoiceApplyFrgmt>()
        click(R.id.btnSelectOrder)
        // The first two orders are already invoiced, so row 0 is the new order.
        waitForTop<MyInvoiceSelectOrderListFrgmt>().requireView().list().row(0).performClick()
        activity.onBackPressed()
        waitForTop<MyInvoiceApplyFrgmt>()
        click(R.id.btnSelectInvoiceType); popup().tap(R.id.btnElectron); popup().tap(R.id.btnOk)
        // Choosing the electronic type shows the mailbox field.
        assertEquals(listOf("电子发票", View.VISIBLE), listOf(text(R.id.btnSelectInvoiceType), v<View>(R.id.layoutMailbox).visibility))
        type(R.id.etMailbox, "wang@example.com")
        click(R.id.btnOk)
        waitFor("the electronic invoice") { server.invoices.size == 2 }
        val e = server.invoices.last()
        // This time no company is chosen, so rise is 2, and the electronic form is 1.
        assertEquals(listOf(listOf(third.id), 2, 1, "wang@example.com"), listOf(e.orderIds, e.rise, e.form, e.mailbox))
    }

    @Test
    fun j18_pricingStandardOfTheUsersCity() {
        launchLoggedIn()
        val m = { s: String -> BigDecimal(s) }
        // The rules are keyed by 440300, the fresh user's city, which the title shows as "深圳市 "
        // with a trailing space.
        server.rules["440300"] = StandInServer.Rules(m("12"), 3, m("3"), 5, m("2"), m("6"), m("25"), m("35"))
        my(R.id.btnPrice)
        waitForTop<MyPriceListFrgmt>()
        assertEquals("深圳市 ", rightTitle().text.toString())
        val rows = v<RecyclerView>(R.id.rvList)
        waitFor("five services") { rows.count() == 5 }
        val price = { i: Int -> (rows.row(i).findViewById<ViewGroup>(R.id.myPriceInfo).getChildAt(0)).tv(R.id.tvRightText) }
        assertEquals("帮我买", rows.row(0).tv(R.id.tvTitle))
        // The first amount, 12, is shown with two decimals.
        assertEquals("12.00元", price(0))
        // The last service's amount, 35, is shown as an hourly starting price.
        assertEquals("35.00元/小时起", price(4))
    }

    @Test
    fun j19_walletBalanceAndRecords() {
        val u = launchLoggedIn(balance = "66.5")
        // 16 records whose balances run from 50 to 65, so one full page plus one row.
        repeat(16) { server.records += StandInServer.Record(u.id, 1, "账户充值", BigDecimal("1.00"), BigDecimal(50 + it)) }
        my(R.id.btnWallet)
        val rows = waitForTop<MyWalletFrgmt>().requireView().list()
        waitFor("first page") { rows.count() >= 15 }
        // Opening the wallet stores the server's balance, formatted as 66.50.
        assertEquals("66.50", UserHelper.getInstance().get().balance)
        rows.scrollToPosition(15)
        waitFor("second page") { rows.count() >= 16 }
        // An extra idle run followed by an exact count shows that no further page adds rows.
        idle()
        assertEquals(16, rows.count())
        // The last row holds the first record added.
        assertEquals("余额:50.00", rows.row(15).tv(R.id.tvBalance))
    }

    @Test
    fun j20_rechargeLeftUnpaid() {
        val u = launchLoggedIn(balance = "5")
        my(R.id.btnWallet)
        waitForTop<MyWalletFrgmt>()
        click(R.id.btnRecharge)
        waitForTop<MyWalletRechargeFrgmt>()
        "100.456".forEach { v<EditText>(R.id.etMoney).text.append(it) }
        assertEquals("100.45", text(R.id.etMoney))
        click(R.id.btnOk) // WeChat, the default
        var wx: Intent? = null
        // Paying opens WXPayEntryActivity; starting that activity by hand lets it report the
        // cancelled payment.
        waitFor("WeChat opens") { wx = shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == WXPayEntryActivity::class.java.name }; wx != null }
        Robolectric.buildActivity(WXPayEntryActivity::class.java, wx).setup()
        waitFor("WeChat cancelled") { lastToast() == "支付已取消" }
        // The toast is cleared so that the next wait sees only Alipay's toast.
        ShadowToast.reset()
        click(R.id.btnAli); click(R.id.btnOk)
        waitFor("Alipay cancelled") { lastToast() == "支付已取消" }
        // Both tries are recorded, WeChat as 2 and then Alipay as 1, both unpaid at 100.45; the
        // balance stays 5.00 and the recharge page stays on top.
        assertEquals(listOf(2, 1), server.payments.map { it.payType })
        assertTrue(server.payments.all { !it.paid && it.amount == BigDecimal("100.45") })
        assertEquals(BigDecimal("5.00"), u.balance)
        assertTrue(top is MyWalletRechargeFrgmt)
    }
}
