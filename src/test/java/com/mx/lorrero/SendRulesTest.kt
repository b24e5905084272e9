/*
 * Checks the rules behind the send form and the pay page. `NumberHelper` arithmetic and
 * `OrderTypeUtils` codes are tested without UI. The form tests launch the app, set fields of the
 * send form directly, call its `checkInfo`, `checkQueueInfo`, `calPrice` and `submitOrder`, and
 * read the server's order and coupon records. `form` must follow a launch, since it waits for
 * categories and weights to load first.
 */
package com.mx.lorrero

import android.app.Activity
import android.os.Bundle
import com.mx.lorrero.ui.order.OrderPayFrgmt
import com.mx.lorrero.ui.widget.BaseSendHelpInfo
import com.mx.lorrero.utils.NumberHelper
import com.mx.lorrero.utils.OrderTypeUtils
import com.mx.lorrero.utils.UserHelper
import com.mx.lorrero.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import vc.xandroid.core.exkt.keep2

/** The rules the ordering jobs rest on: money arithmetic, order types, and the order form's price and coupon rules. */
class SendRulesTest : AppTestBase() {

    @Test
    fun numberHelper_moneyArithmetic() {
        val n = NumberHelper()
        // 100 − 8.15 formatted to two places gives "91.85".
        assertEquals("91.85", n.getResult("100", "8.15", NumberHelper.SUBTRACT).keep2())
        // A negative difference is returned as is: 10 − 12.50 = −2.5.
        assertEquals(-2.5, n.getResult("10", "12.50", NumberHelper.SUBTRACT), 0.0)
        // 0.1 + 0.2 formatted to two places gives "0.30".
        assertEquals("0.30", n.getResult("0.1", "0.2", NumberHelper.ADD).keep2())
        assertEquals(7.0, n.getResult(2.0, "3.5", NumberHelper.MULTIPLY), 0.0)
        assertEquals(3.5, n.getResult("7", "2", NumberHelper.DIVIDE), 0.0)
        // Division is checked within 1e-15 of 1/3.
        assertEquals(1.0 / 3, n.getResult("1", "3", NumberHelper.DIVIDE), 1e-15)
    }

    @Test
    fun orderTypeUtils_eachCodeIsExactlyOneType() {
        val checks = listOf(OrderTypeUtils::isHelpBuy, OrderTypeUtils::isHelpSend, OrderTypeUtils::isHelpPick,
                OrderTypeUtils::isHelpWait, OrderTypeUtils::isHelpAll)
        // `indexOfFirst` + 1 is 0 when no predicate matches, so codes 1..5 map to buy, send, pick,
        // wait and general help in turn, and codes 0 and 6 match none.
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 0), (0..6).map { t -> checks.indexOfFirst { it(t) } + 1 })
        // No code may match more than one predicate.
        assertTrue((0..6).all { t -> checks.count { it(t) } <= 1 })
    }

    private fun form(): BaseSendHelpInfo {
        waitFor("categories") { text(R.id.tvSelectType) == "美食" }
        // The form is ready only once its weight has been filled in.
        return v<BaseSendHelpInfo>(R.id.layoutSend).also { f -> waitFor("weight") { f.weight.isNotEmpty() } }
    }

    @Test
    fun orderForm_checkInfoRules() {
        launchLoggedIn()
        val f = form()
        // With no end coordinates and no `buyType`, the check fails.
        assertFalse(f.checkInfo(false))
        f.endLatitude = 22.5405; f.endLongitude = 113.9345
        assertFalse(f.checkInfo(false))
        f.buyType = 1
        // End coordinates plus `buyType` 1 pass.
        assertTrue(f.checkInfo(false))
        f.productPrice = ""
        // An empty product price fails again.
        assertFalse(f.checkInfo(false))
        f.orderType = 2; f.startTime = ""
        // Order type 2 needs a start time; an empty one fails, while "0" passes.
        assertFalse(f.checkInfo(false))
        f.startTime = "0"
        assertTrue(f.checkInfo(false))
        // The queue check also needs start coordinates and a duration.
        assertFalse(f.checkQueueInfo())
        f.startLatitude = 22.5431; f.startLongitude = 114.0579; f.durationTime = "2"
        assertTrue(f.checkQueueInfo())
    }

    @Test
    fun orderForm_priceFollowsTheCouponTheServerApplied() {
        launchLoggedIn(balance = "100")
        val c = server.addCoupon("13800000001", "券", "5")
        val big = server.addCoupon("13800000001", "大额券", "100")
        val f = form()
        // `couponId` "999" is not a coupon the server holds.
        f.endLatitude = 22.5405; f.endLongitude = 113.9345; f.buyType = 1; f.couponId = "999"
        f.calPrice()
        waitFor("price") { f.price != "0" }
        // The price calculation clears the coupon the server did not apply.
        assertEquals("", f.couponId)
        val full = f.price.toDouble()
        f.couponId = c.id.toString(); f.calPrice()
        // The 5 coupon takes 5 off the full price and is kept.
        waitFor("discount") { f.price.toDouble() == full - 5 }
        assertEquals(c.id.toString(), f.couponId)
        assertEquals("￥${f.price} 元", text(R.id.tvTotalPrice))
        f.couponId = big.id.toString(); f.calPrice()
        // A 100 coupon larger than the price brings the total to "0.00".
        waitFor("free") { f.price == "0.00" }
        f.submitOrder(2)
        waitFor("order") { server.orders.isNotEmpty() && UserHelper.getInstance().get().balance == "100.00" }
        // A zero total is stored as pay type 3 and paid, even though `submitOrder` asked for 2.
        // The balance stays at 100.00 and WeChat is never started.
        assertEquals(listOf(3, true), server.orders.single().let { listOf(it.payType, it.paid) })
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.component?.className == WXPayEntryActivity::class.java.name })
    }

    @Test
    fun orderPay_couponReducesTheAmountDue() {
        val u = server.addUser("13800000001", balance = "10")
        val o = server.addOrder("13800000001", 5, status = 4, amount = "0")
        val c = server.addCoupon("13800000001", "大额券", "100")
        UserHelper.getInstance().get().apply { token = u.token; phone = u.mobile; balance = "10" }
        UserHelper.getInstance().login()
        launch()
        val pay = waitForTop<OrderPayFrgmt>()
        waitFor("amount") { text(R.id.tvAmount) == "60.00元" }
        // Simulates the coupon list returning an id in `ID` and an amount in `DATA`.
        fun coupon(id: String, amount: String) = pay.onFragmentResult(0, Activity.RESULT_OK, Bundle().apply { putString("ID", id); putString("DATA", amount) })
        coupon("7", "15.5")
        // 60 − 15.5 = 44.50.
        assertEquals("44.50元", text(R.id.tvAmount))
        coupon("", "")
        assertEquals("60.00元", text(R.id.tvAmount))
        coupon(c.id.toString(), "100")
        // A coupon covering the whole 60 gives 0.00 and switches `payType` to 3; clearing it
        // restores 60.00 and `payType` 2.
        assertEquals(listOf("0.00元", 3), listOf(text(R.id.tvAmount), pay.payType))
        coupon("", "")
        assertEquals(listOf("60.00元", 2), listOf(text(R.id.tvAmount), pay.payType))
        coupon(c.id.toString(), "100")
        click(R.id.btnOk)
        waitFor("paid") { o.feePaid }
        // Paying at zero leaves the 10 balance unchanged and binds the coupon to the order.
        assertEquals(listOf("10.00", o.id), listOf(u.balance.toPlainString(), c.usedOrderId))
    }
}
