/*
 * Fetches the orders still awaiting payment, shows the first one with its amount, details and
 * price breakdown, and lets the user pick a payment channel and an optional coupon before paying.
 * getData fills payList and setData renders payList[0]. After each successful payment, paySuccess
 * drops that head and renders the next order, or leaves for MainFrgmt when none remain. onClick
 * and onFragmentResult share payType, couponId and the shown amount text. The confirm button sends
 * these with orderId and then either finishes at once for balance payment or hands the returned
 * data to the Alipay or WeChat wrapper.
 */
package com.mx.lorrero.ui.order

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT

import com.ali.pay.AliPay
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.MainFrgmt
import com.mx.lorrero.ui.send.coupon.SendSelectCouponListFrgmt
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.utils.NumberHelper
import com.wechat.pay.WeChatPay

import kotlinx.android.synthetic.main.custom_order_detail_price_info_item.view.*
import kotlinx.android.synthetic.main.order_pay.*

import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.keep2
import vc.xandroid.core.exkt.pt2px
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.widget.text.ItemLabelView

class OrderPayFrgmt : BaseFrgmt(), View.OnClickListener
{
    // Lazy, so it is built from context only when the first price row is inflated.
    private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    // 1 = Alipay, 2 = WeChat, 3 = balance
    var payType = 2

    // Pending orders in server order; index 0 is always the one on screen and being paid.
    val payList = ArrayList<JsonWrapper>()

    // Empty means no coupon is selected, and it is still sent as is in the payment request.
    private var couponId = ""
    // Raw amount of the current order, kept so coupon subtraction and clearing always start from
    // the undiscounted price.
    private var orderAmount = ""
    private var orderId = ""

    // payType starts at 2 while the radio buttons keep whatever check state the layout gives them.
    override fun init(bundle: Bundle?)
    {
        setSwipeBackEnable(false)
        btnWx.setOnClickListener(this)
        btnAli.setOnClickListener(this)
        btnBalance.setOnClickListener(this)
        btnCoupon.setOnClickListener(this)
        btnOk.setOnClickListener(this)
    }

    override fun getData()
    {
        // The whole response array replaces payList before setData shows its first entry; an error
        // status only shows the message and leaves the list unchanged.
        MyHttp.url("user_order/needPayOrder")
            .tag(this)
            .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true) success {
                JsonObj(it) {
                    statusOK {
                        payList.clear()
                        JsonArr("data") { JsonObj { payList.add(this) } }
                        setData()
                    }
                    statusError { showMsg(this) }
                }
            })
    }

    // With no pending orders the fragment replaces itself with MainFrgmt; otherwise every field
    // and view is refilled from payList[0].
    private fun setData()
    {
        if (payList.size > 0)
        {
            payList[0].run {
                orderId = getString(JsonFields.ORDER_ID)!!

                orderAmount = getString(JsonFields.AMOUNT)!!
                tvAmount.text = "${orderAmount}元"

                // Type 4 gets one title and every other type the second.
                if (getInt(JsonFields.TYPE) == 4)
                    title("支付排队费用")
                else
                    title("支付帮忙费用")

                val name = getString("name")!!
                val orderInfo: String
                // An empty name drops only the name line; phone, duration and order number are
                // shown in both cases.
                if (name.isNotEmpty())
                    orderInfo = StringBuilder()
                        .append("跑员姓名:   $name").append("\n")
                        .append("跑员电话:   ${getString("mobile")}").append("\n")
                        .append("排队时长:   ${getString(JsonFields.DURATION)}").append("\n")
                        .append("订单编号:   ${getString(JsonFields.ORDER_SN)}")
                        .toString()
                else
                    orderInfo = StringBuilder()
                        .append("跑员电话:   ${getString("mobile")}").append("\n")
                        .append("排队时长:   ${getString(JsonFields.DURATION)}").append("\n")
                        .append("订单编号:   ${getString(JsonFields.ORDER_SN)}")
                        .toString()

                tvOrderInfo.text = orderInfo

                // Cleared first so rows of a previous order do not remain when paySuccess
                // re-renders the next one.
                layoutPriceDetail.removeAllViews()
                JsonArr(JsonFields.EXPLAIN) {
                    JsonObj {
                        // Passing the parent with attachToRoot false gives the row layout params
                        // from that parent without adding it; addView below attaches it.
                        val view = inflater.inflate(R.layout.custom_order_detail_price_info_item, layoutPriceDetail, false)
                        view.tvLeftText.apply {
                            // pt2px returns pixels, so the size is set in the pixel unit.
                            setTextSize(COMPLEX_UNIT_PX, pt2px(26f))
                            text = getString(JsonFields.DETAIL)
                        }
                        view.tvRightText.apply {
                            setTextSize(COMPLEX_UNIT_PX, pt2px(26f))
                            text = getString(JsonFields.PRICE)
                        }
                        // MATCH_PARENT is -1, which this addView overload takes as the index,
                        // meaning the row is appended after the existing ones.
                        layoutPriceDetail.addView(view, MATCH_PARENT, view.layoutParams)
                    }
                }
            }
        }
        else
        {
            startWithPop(MainFrgmt())
        }
    }

    override fun onClick(v: View)
    {
        when (v.id)
        {
            R.id.btnCoupon ->
            {
                // The request code 0 is not checked later; onFragmentResult handles any result.
                startForResult(SendSelectCouponListFrgmt(), 0)
            }
            // Each channel branch checks only its own radio, unchecks the other two and sets the
            // matching payType, so the selection and the request stay in step.
            R.id.btnWx ->
            {
                rbWx.isChecked = true
                rbAli.isChecked = false
                rbBalance.isChecked = false
                payType = 2
            }
            R.id.btnBalance ->
            {
                rbBalance.isChecked = true
                rbAli.isChecked = false
                rbWx.isChecked = false
                payType = 3
            }
            R.id.btnAli ->
            {
                rbAli.isChecked = true
                rbWx.isChecked = false
                rbBalance.isChecked = false
                payType = 1
            }
            R.id.btnOk ->
            {
                // The shown amount ends with the currency unit, which is stripped before parsing
                if (0.0 == tvAmount.text.subSequence(0, tvAmount.text.length - 1).toString().toDouble()) payType = 3

                // A shown amount of "0.00元" parses to 0.0 and forces type 3 even while a channel
                // is checked, so the response branch below calls paySuccess without any SDK.
                MyHttp.url("user_order/transferPayment")
                    .params(ParamsFields.COUPON_ID, couponId)
                    .params(ParamsFields.ORDER_ID, orderId)
                    .params(ParamsFields.PAY_TYPE, payType)
                    .tag(this)
                    .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true) success {
                        JsonObj(it) {
                            statusOK {
                                // For type 3 the server response alone completes payment;
                                // otherwise the radio state, not payType, picks Alipay with a
                                // string payload or WeChat with an object payload.
                                if (payType == 3)
                                    paySuccess()
                                else if (rbAli.isChecked)
                                    startAliPay(getString("data")!!)
                                else if (rbWx.isChecked)
                                    JsonObj("data") { startWeChatPay(this) }
                            }
                            statusError { showMsg(this) }
                        }
                    })
            }
        }
    }

    // Only success moves on to the next order; error and cancel leave the same order on screen so
    // the user can retry.
    private fun startAliPay(orderInfo: String)
    {
        AliPay(this)
            .paySuccess { paySuccess() }
            .payError { XToast.show("支付失败") }
            .payCancel { XToast.show("支付已取消") }
            .startPay(orderInfo)
    }

    // Same callbacks as Alipay, with the "data" object of the transfer response as the payment
    // request.
    private fun startWeChatPay(json: JsonWrapper)
    {
        WeChatPay(this)
            .paySuccess { paySuccess() }
            .payError { XToast.show("支付失败") }
            .payCancel { XToast.show("支付已取消") }
            .start(json)
    }

    // With two pending orders, size 2 > 1, so the coupon is cleared, the head is removed and the
    // former second order is shown. With one order the user is sent to MainFrgmt. payType is kept
    // across orders.
    private fun paySuccess()
    {
        XToast.show("支付成功")

        if (payList.size > 1)
        {
            couponId = ""
            btnCoupon.rightText("")
            btnCoupon.rightHintText("选择优惠劵")
            payList.removeAt(0)
            setData()
        }
        else
        {
            startWithPop(MainFrgmt())
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?)
    {
        // A cancelled or data-less result leaves coupon, amount and payType unchanged.
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            couponId = data.getString("ID")!!
            // The checked payment button's type, unless the coupon below covers the whole amount.
            payType = if (rbAli.isChecked) 1 else if (rbBalance.isChecked) 3 else 2
            // An empty ID means the coupon was removed: the amount returns to the raw orderAmount
            // and the coupon label to its hint.
            if (couponId != "")
            {
                val couponAmount = data.getString("DATA")!!
                // An order of 30 with a coupon of 5 gives 25.0. An order of 10 with a coupon of 12
                // gives -2, which is clamped below to 0.0 with payType 3.
                var realPrice = NumberHelper().getResult(orderAmount, couponAmount, NumberHelper.SUBTRACT)
                // Set to 3 here until another coupon result or a payment button changes it back.
                if (realPrice <= 0)
                {
                    realPrice = 0.0
                    payType = 3
                }

                tvAmount.text = "${keep2(realPrice)}元"
                btnCoupon.rightText("-${couponAmount}元")
            }
            else
            {
                tvAmount.text = "${orderAmount}元"
                btnCoupon.rightText("")
                btnCoupon.rightHintText("选择优惠劵")
            }
        }
    }

    // Layout whose synthetic views (tvAmount, rbWx, btnCoupon and the rest) are used throughout.
    override fun layoutId() = R.layout.order_pay
}
