/*
 * Renders an order's details as a vertical LinearLayout: two top labels, middle and bottom lists
 * of key/value rows, and a goods price section with a pay button. The setTopInfo, setMiddleInfo
 * and setBottomInfo setters return the view so calls can be chained. setGoodsPayStatus stores the
 * price in payPrice and, for an unpaid commodity, makes the button open a pay-type dialog, post to
 * user_order/transferCommodity and hand the response to createdOrder. createdOrder starts Alipay
 * or WeChat Pay, or deducts from the stored user balance, and each success path ends in
 * setPricePaid.
 */
package com.mx.lorrero.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.ali.pay.AliPay
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.ui.order.OrderDetailFrgmt
import com.mx.lorrero.ui.widget.dialog.DialogSendOrderPay
import com.mx.lorrero.utils.NumberHelper
import com.mx.lorrero.utils.OrderStatusUtils
import com.mx.lorrero.utils.UserHelper
import com.wechat.pay.WeChatPay
import kotlinx.android.synthetic.main.custom_order_detail_info.view.*
import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.keep2
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.visible
import vc.xandroid.core.exkt.visibleBy
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper

class OrderDetailInfo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }
    private val dialogSendOrderPay by lazy { DialogSendOrderPay(context) }
    private var payPrice = ""

    init {
        orientation = VERTICAL
        inflater.inflate(R.layout.custom_order_detail_info, this, true)
    }

    fun setTopInfo(orderType: String, goodsType: String): OrderDetailInfo {
        findViewById<TextView>(R.id.tvOrderType).text = orderType
        findViewById<TextView>(R.id.tvGoodsType).text = goodsType
        return this
    }

    fun setGoodsPayStatus(frgmt: OrderDetailFrgmt, orderId: Int, orderStatus: Int, payStatus: JsonWrapper) {
        // A waiting or cancelled order keeps the price section as the layout defines it; in every
        // other case the price section is filled in.
        if (OrderStatusUtils.isWaiting(orderStatus) || OrderStatusUtils.isCancel(orderStatus))
            return
        payPrice = payStatus.getString(JsonFields.PRICE)
        // Prefixes the price with the fullwidth currency sign U+FFE5.
        tvGoodsPrice.text = "\uffe5$payPrice"
        // The status text shows only for non-commodity orders, and those return on the next check,
        // so the pay button is never set up for them.
        tvGoodsPriceStatus.visibleBy { payStatus.getInt(JsonFields.IS_COMMODITY) == 0 }
        if (payStatus.getInt(JsonFields.IS_COMMODITY) == 0x00)
            return
        visible(tvGoodsPrice)
        visible(btnGoodsPayStatus)
        if (payStatus.getInt("status") == 0x00)//0是未支付
            btnGoodsPayStatus.onClick {
                dialogSendOrderPay.setPayPrice(payPrice).onOk {
                    // The dialog's chosen value must be a numeric string, or toInt throws
                    // NumberFormatException.
                    val payType = it.toString().toInt()
                    MyHttp.url("user_order/transferCommodity")
                            .params(ParamsFields.ORDER_ID, orderId)
                            .params(ParamsFields.PAY_TYPE, payType)
                            .tag(context)
                            .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).apply {
                                success { json ->
                                    JsonObj(json) {
                                        // Inside JsonObj, this is the wrapped response, and its
                                        // data field is what createdOrder reads; showMsg runs
                                        // after the statusOK block whether or not the status was
                                        // OK.
                                        statusOK {
                                            createdOrder(frgmt, payType, this)
                                        }
                                        showMsg()
                                    }
                                }
                            })
                }.show()
            }
        else {
            setPricePaid()
        }
    }

    /**
     * Greys out and disables the button, both for orders already paid and after any successful
     * payment.
     */
    private fun setPricePaid() {
        btnGoodsPayStatus.text = "已支付"
        btnGoodsPayStatus.setBackgroundResource(R.drawable.bg_gray_dark_corners45)
        btnGoodsPayStatus.isEnabled = false
    }

    /**
     * Clears old rows first, so repeated calls replace rather than append; one row is added per
     * entry, in the map's iteration order.
     */
    fun setMiddleInfo(data: Map<String, String>): OrderDetailInfo {
        layoutMiddle.removeAllViews()
        for ((key, value) in data.entries) {
            inflater.inflate(R.layout.custom_order_detail_info_item, this, false).apply {
                this@OrderDetailInfo.layoutMiddle.addView(this, -1, layoutParams)
                findViewById<TextView>(R.id.tvLeftText).text = key
                findViewById<TextView>(R.id.tvRightText).text = value
            }
        }
        return this
    }

    /**
     * Same as setMiddleInfo but fills layoutBottom; an empty map just leaves the section empty.
     */
    fun setBottomInfo(data: Map<String, String>): OrderDetailInfo {
        layoutBottom.removeAllViews()
        for ((key, value) in data.entries) {
            inflater.inflate(R.layout.custom_order_detail_info_item, this, false).apply {
                findViewById<TextView>(R.id.tvLeftText).text = key
                findViewById<TextView>(R.id.tvRightText).text = value
                this@OrderDetailInfo.layoutBottom.addView(this)
            }
        }
        return this
    }

    /**
     * Pay type 1 reads data as an Alipay order string, 2 reads data as a WeChat Pay object, and
     * any other value is settled from the local balance with no third-party call.
     */
    internal fun createdOrder(frgmt: BaseFrgmt, payType: Int, data: JsonWrapper) {
        when (payType) {
            1 -> {
                //支付宝
                val orderInfo: String = data.getString("data")
                startAliPay(frgmt, orderInfo)
                return
            }
            2 -> {
                //微信
                data.JsonObj("data") {
                    startWeChatPay(frgmt, this)
                }
            }
            else -> {
                //我的余额
                var calcMoney = NumberHelper().getResult(UserHelper.instance.get().balance, payPrice, NumberHelper.SUBTRACT)
                // A negative result, e.g. -2.5, is clamped to 0.0 so the stored balance never goes
                // below zero.
                if (calcMoney < 0) calcMoney = 0.0
                UserHelper.instance.get().balance = keep2(calcMoney)
                paySuccess()
            }
        }
    }

    private fun paySuccess() {
        setPricePaid()
    }

    /**
     * Success marks the price paid; failure and cancellation only show a toast and leave the
     * button active for another attempt.
     */
    private fun startAliPay(frgmt: BaseFrgmt, orderInfo: String) {
        AliPay(frgmt)
                .paySuccess { paySuccess() }
                .payError { XToast.show("支付失败") }
                .payCancel { XToast.show("支付已取消") }
                .startPay(orderInfo)
    }

    /**
     * Same callbacks as startAliPay, but the WeChat Pay client is started with the JSON object
     * from the response.
     */
    private fun startWeChatPay(frgmt: BaseFrgmt, json: JsonWrapper) {
        WeChatPay(frgmt)
                .paySuccess { paySuccess() }
                .payError { XToast.show("支付失败") }
                .payCancel { XToast.show("支付已取消") }
                .start(json)
    }

}
