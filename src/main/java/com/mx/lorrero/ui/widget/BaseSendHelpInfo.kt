/*
 * An abstract vertical form for placing errand orders: it gathers start and end points, time,
 * weight, goods type, goods price, thank fee, coupon and remarks into mutable fields, shows a
 * server-quoted total, then submits the order and starts payment. Construction inflates the
 * subclass layout from layoutId() and routes every button to onClick. Each dialog callback writes
 * a field, updates its label and usually calls calPrice. calPrice posts to errand/buyCalculate
 * only once checkInfo(false) passes, and the reply refreshes couponId and the total through
 * setTotalPrice. submitOrder chooses the pay type and the endpoint from orderType; createdOrder
 * then branches on that pay type, and every successful path ends in paySuccess.
 */
package com.mx.lorrero.ui.widget

import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup

import com.ali.pay.AliPay
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.PageFields
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.cons.REQUEST_SEND_SELECT_COUPON
import com.mx.lorrero.cons.REQUEST_SEND_SELECT_END_ADDRESS
import com.mx.lorrero.cons.REQUEST_SEND_SELECT_START_ADDRESS
import com.mx.lorrero.entity.AddressInfo
import com.mx.lorrero.entity.EventOnCreateedOrder
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.order.OrderDetailFrgmt
import com.mx.lorrero.ui.send.SendFeeDetailFrgmt
import com.mx.lorrero.ui.send.SendFrgmt
import com.mx.lorrero.ui.send.SendSelectAddressFrgmt
import com.mx.lorrero.ui.send.coupon.SendSelectCouponListFrgmt
import com.mx.lorrero.ui.widget.dialog.DialogSendAddOrderRemark
import com.mx.lorrero.ui.widget.dialog.DialogSendSelectActiveAddress
import com.mx.lorrero.ui.widget.dialog.DialogSendSelectGoodsInfo
import com.mx.lorrero.ui.widget.dialog.DialogSendSelectGoodsWeight
import com.mx.lorrero.ui.widget.dialog.DialogSendSelectTime
import com.mx.lorrero.ui.widget.dialog.DialogSendSelectTimeWaitDuration
import com.mx.lorrero.ui.widget.dialog.DialogSendSetGoodsPrice
import com.mx.lorrero.ui.widget.dialog.DialogSendThankFee
import com.mx.lorrero.utils.NumberHelper
import com.mx.lorrero.utils.UserHelper
import com.wechat.pay.WeChatPay

import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.exkt.keep2
import vc.xandroid.core.exkt.value
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.core.utils.rxbus.RxBus
import vc.xandroid.core.widget.SpanTextView
import vc.xandroid.widget.text.AlphaButtonView
import vc.xandroid.widget.text.ItemLabelView

/**
 * Builds on the fragment's context and needs the fragment for dialogs, page navigation, request
 * tags and payment; every instance gets the same view id, R.id.layoutSend.
 */
abstract class BaseSendHelpInfo @JvmOverloads constructor(
        val frgmt: SendFrgmt, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(frgmt.context, attrs, defStyleAttr),
        View.OnClickListener {

    private val inflater by lazy { LayoutInflater.from(context) }


    /**
     * Start and end sides use separate dialog instances; each click registers a fresh onOk before
     * show(), so the latest callback decides which fields get written.
     */
    private val dialogSelectBuyActiveAddress by lazy { DialogSendSelectActiveAddress(frgmt) }
    private val dialogSelectShippingActiveAddress by lazy {
        DialogSendSelectActiveAddress(frgmt)
    }
    private val dialogSendSetGoodsPrice by lazy { DialogSendSetGoodsPrice(frgmt) }
    private val dialogSendThankFee by lazy { DialogSendThankFee(frgmt) }
    private val dialogSendSelectGoodsWeight by lazy { DialogSendSelectGoodsWeight(frgmt) }
    /**
     * Protected so subclasses can drive the time and wait-duration dialogs themselves.
     */
    protected val dialogSendSelectBuyTime by lazy { DialogSendSelectTime(frgmt) }
    protected val dialogSelectTimeDuration by lazy { DialogSendSelectTimeWaitDuration(frgmt) }
    private val dialogSendSelectGoodsInfo by lazy { DialogSendSelectGoodsInfo(frgmt) }
    private val dialogSendAddOrderRemark by lazy { DialogSendAddOrderRemark(frgmt) }

    /**
     * 订单id
     */
    internal var orderId = 0

    /**
     * 购买方式
     */
    var buyType = 0
    //跑腿起始点 经纬度
    var startLongitude = 0.0//Double
    /**
     * A coordinate of 0.0 means "not chosen": checkInfo rejects a 0.0 start coordinate only when
     * buyType is 0, while checkQueueInfo rejects it in every case.
     */
    var startLatitude = 0.0//Double
    /**
     * init fills this with the first option's id from the weight dialog, so it is normally
     * non-empty before the user touches anything; checkInfo requires it.
     */
    var weight = "" //String
    /**
     * 商品实际价格
     */
    var productPrice = "0"
        set(value) {
            // The goods-price dialog writes "0" instead of "" when cleared, so through that dialog
            // the orderType 1 emptiness check in checkInfo always passes.
            field = value
        }
    //立即去送 期望送达时间
    //排号购买 排号开始时间
    var startTime = "0" //
    /**
     * 排号时长
     */
    var durationTime = "" //String
    /**
     * 优惠券i的
     */
    var couponId = ""
    /**
     * 感恩费用
     */
    var thankFee = "" //String
    /**
     * 订单价格
     */
    var price = ""//订单费用
    /**
     * Reads price, but writes through setTotalPrice so the label follows, e.g. totalPrice = "12.5"
     * shows "￥12.5 元".
     */
    var totalPrice: String
        get() = price
        set(value) = setTotalPrice(value)
    /**
     * 备注
     */
    var remarks = ""

    //跑腿终点经纬度
    var endLongitude = 0.0//Double
    /**
     * checkInfo rejects a 0.0 end coordinate whatever buyType is, so no price is quoted until a
     * destination is set.
     */
    var endLatitude = 0.0 //Double
        set(value) {
            field = value
        }
    /**
     * 支付类型
     */
    var payType = 0//Int
    /**
     * 跑腿起点位置信息
     */
    var startName = ""
    /**
     * Filled only from the common-address dialog; both submit endpoints send it.
     */
    var startPhone = ""

    /**
     * 跑腿终点位置信息
     */
    var endName = ""
    /**
     * Only the errand/buy request sends the end contact; queue orders leave it out.
     */
    var endPhone = ""

    //订单种类 普通 极速 排号
    var orderType = 1 //Int
    /**
     * 排队的时候会用到
     */
    var commodityType = "" //String

    init {
        id = R.id.layoutSend
        orientation = LinearLayout.VERTICAL

        // Runs inside the superclass constructor, so a subclass's layoutId() must not depend on
        // its own property initializers, which have not run yet.
        inflater.inflate(layoutId(), this, true) //添加布局

        // Safe calls let a subclass layout leave these views out; btnStartActiveAddress on the
        // next line has no safe call, so every layout must contain it or construction throws.
        findViewById<RadioGroup>(R.id.rgBuyType)?.setOnCheckedChangeListener(BaseSendHelpInfoCheckedListener(this))
        findViewById<AlphaButtonView>(R.id.btnStartAddress)?.setOnClickListener(this)
        findViewById<AlphaButtonView>(R.id.btnStartActiveAddress).setOnClickListener(this)
        findViewById<AlphaButtonView>(R.id.btnEndAddress)?.setOnClickListener(this)
        findViewById<AlphaButtonView>(R.id.btnEndActiveAddress)?.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.btnFeeDetail)?.setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnSelectTime)?.setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnSetGoodsPrice)?.setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnSetGoodsPrice)?.setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnCoupon)?.setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnThankFee)?.setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnGoodsWeight)?.setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnSelectTimeDuration)?.setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnGoodsInfo)?.setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnOrderRemark)?.setOnClickListener(this)
        // Shows "￥0 元" and sets price to "0" until the first quote arrives.
        setTotalPrice("0")
        // Loads the weight options and makes the first one the default; a null or empty list
        // leaves weight empty and the label untouched.
        dialogSendSelectGoodsWeight.getData {
            it?.takeIf { it.isNotEmpty() }?.let {
                findViewById<ItemLabelView>(R.id.btnGoodsWeight).rightText(it[0].name)
                weight = it[0].id
            }
        }
    }

    abstract fun layoutId(): Int


    /**
     * Dispatches by view id; every branch recalculates the price except the wait-duration and
     * remark branches, whose values are not part of the quote.
     */
    override fun onClick(v: View) {
        when (v.id) {
        //选择收货优惠卷
            R.id.btnCoupon -> {
                // Only opens the coupon list; nothing in this class reads the page's result.
                frgmt.startForResult<SendSelectCouponListFrgmt>(REQUEST_SEND_SELECT_COUPON)
            }

        //购买处 常用地址选择
            R.id.btnStartActiveAddress -> {
                // The dialog must hand back an AddressInfo, or the cast throws.
                dialogSelectBuyActiveAddress.onOk { obj ->
                    val info = obj as AddressInfo
                    // Address and detail are joined with no separator, and submitOrder later sends
                    // this button text as the start address.
                    findViewById<AlphaButtonView>(R.id.btnStartAddress).text = info.address + info.addressDetail
                    startLongitude = info.lng
                    startLatitude = info.lat
                    startName = info.name
                    startPhone = info.phone
                    // Safe to call at any time: no request is sent until checkInfo(false) accepts
                    // the current fields.
                    calPrice()
                }.show()
            }

        //购买出 地址选择
            R.id.btnStartAddress -> {
                val hint = findViewById<AlphaButtonView>(R.id.btnStartAddress).hint
                // Drops the first two characters of the hint to form the page title; a hint
                // shorter than two characters makes subSequence throw.
                val title = hint.subSequence(2, hint.length).toString()
                frgmt.startForResult<SendSelectAddressFrgmt>(REQUEST_SEND_SELECT_START_ADDRESS, "TITLE" to title)
            }

        //收货处 常用地址选择
            R.id.btnEndActiveAddress -> {
                dialogSelectShippingActiveAddress
                        .onOk {
                            val info = it as AddressInfo
                            findViewById<AlphaButtonView>(R.id.btnEndAddress).text = info.address + info.addressDetail
                            endLongitude = info.lng
                            endLatitude = info.lat
                            endName = info.name
                            endPhone = info.phone
                            calPrice()
                        }.show()
            }

        //收货处 地址选择
            R.id.btnEndAddress -> {
                // The end-side hint must also be at least two characters long.
                val hint = findViewById<AlphaButtonView>(R.id.btnEndAddress).hint
                // Same title rule as the start address.
                val title = hint.subSequence(2, hint.length).toString()
                frgmt.startForResult<SendSelectAddressFrgmt>(REQUEST_SEND_SELECT_END_ADDRESS, "TITLE" to title)
            }

            R.id.btnSelectTime -> {
                dialogSendSelectBuyTime
                        .onSelected { day, hour, minute, time ->
                            if (day == "") {
                                // An empty day means the immediate option: startTime keeps the
                                // sentinel "0" and the label shows only the hour text.
                                startTime = "0"
                                findViewById<ItemLabelView>(R.id.btnSelectTime).rightText(hour)
                            } else {
                                // With day set, startTime is "<time> <hour>:<minute>", e.g. time
                                // "T", hour "09", minute "30" gives "T 09:30".
                                startTime = time + " $hour:$minute"
                                findViewById<ItemLabelView>(R.id.btnSelectTime).rightText("$day$hour:$minute")
                            }
                            calPrice()
                        }.show()
            }

        //显示费用详情
            R.id.btnFeeDetail -> {
                // Shows the toast when fields are missing and opens the fee page only when
                // complete.
                if (checkInfo()) {
                    // Passes the same inputs calPrice sends, with buyType under the "TYPE" key.
                    frgmt.start<SendFeeDetailFrgmt>(
                            "TYPE" to buyType,
                            PageFields.START_LONGITUDE to startLongitude,
                            PageFields.START_LATITUDE to startLatitude,
                            PageFields.END_LONGITUDE to endLongitude,
                            PageFields.END_LATITUDE to endLatitude,
                            PageFields.START_TIME to startTime,
                            PageFields.CITY_ID to UserHelper.getInstance().get()
                                    .cityId,
                            PageFields.COUPON_ID to couponId,
                            PageFields.PRODUCT_PRICE to productPrice,
                            PageFields.WEIGHT to weight,
                            PageFields.GRATUITY to thankFee
                    )
                }
            }
            R.id.btnSetGoodsPrice -> {
                dialogSendSetGoodsPrice
                        .onOk { goodsPrice ->
                            if ("$goodsPrice".isNotEmpty()) {
                                findViewById<ItemLabelView>(R.id.btnSetGoodsPrice).rightText("${goodsPrice}元")
                                // Display gets the "元" suffix, but the field holds only the number
                                // text.
                                productPrice = "$goodsPrice"
                            } else {
                                findViewById<ItemLabelView>(R.id.btnSetGoodsPrice).rightText("")
                                findViewById<ItemLabelView>(R.id.btnSetGoodsPrice).rightHintText("预付商品价格(选填)")
                                // Clearing resets to "0" rather than "", so quoting and submission
                                // send a zero goods price.
                                productPrice = "0"
                            }
                            calPrice()
                        }.show()
            }
            R.id.btnThankFee -> {
                dialogSendThankFee.onOk { fee ->
                    if ("$fee".isEmpty()) {
                        findViewById<ItemLabelView>(R.id.btnThankFee).rightHintText("让小哥接单更快")
                        // An empty thankFee means no fee; for orderType 4 or 5, submitOrder then
                        // picks pay type 3 and leaves payment fields out of the queue request.
                        thankFee = ""
                    } else {
                        findViewById<ItemLabelView>(R.id.btnThankFee).rightText("${fee}元")
                        thankFee = "$fee"
                    }
                    calPrice()
                }.show()
            }
            R.id.btnGoodsWeight -> {
                dialogSendSelectGoodsWeight
                        .onSelected { entity ->
                            findViewById<ItemLabelView>(R.id.btnGoodsWeight).rightText(entity.name)
                            // The option id, not its display name, is what the quote and submit
                            // requests send.
                            weight = entity.id
                            calPrice()
                        }.show()
            }

            R.id.btnSelectTimeDuration -> {
                dialogSelectTimeDuration
                        .onSelected { day, hour ->
                            durationTime = hour.id
                            findViewById<ItemLabelView>(R.id.btnSelectTimeDuration).rightText(day.name + hour.name)
                        }.show()
            }

            R.id.btnGoodsInfo -> {
                dialogSendSelectGoodsInfo.onOk {
                    // checkInfo requires this to be non-empty, so choosing goods info is often
                    // what lets calPrice start sending requests.
                    commodityType = "$it"
                    findViewById<ItemLabelView>(R.id.btnGoodsInfo).rightText(commodityType)
                    calPrice()
                }.show()
            }

            R.id.btnOrderRemark -> {
                dialogSendAddOrderRemark.onOk {
                    // For orderType 1, 4 or 5, submitOrder overwrites this value with the etRemark
                    // text.
                    remarks = "$it"
                    findViewById<ItemLabelView>(R.id.btnOrderRemark).rightText(remarks)
                }.show()
            }

        }
    }

    /**
     * Quotes silently: the check shows no toast, the request shows no loading state, and it is
     * tagged with the fragment.
     */
    fun calPrice() {
        if (checkInfo(false)) {
            MyHttp.url("errand/buyCalculate")
                    .params(ParamsFields.START_LONGITUDE, startLongitude)
                    .params(ParamsFields.START_LATITUDE, startLatitude)
                    .params(ParamsFields.END_LONGITUDE, endLongitude)
                    .params(ParamsFields.END_LATITUDE, endLatitude)
                    .params(ParamsFields.START_TIME, startTime)
                    .params(ParamsFields.CITY_ID, UserHelper.getInstance().get().cityId)
                    .params(ParamsFields.COUPON_ID, couponId)
                    .params(ParamsFields.PRODUCT_PRICE, productPrice)
                    .params(ParamsFields.WEIGHT, weight)
                    .params(ParamsFields.GRATUITY, thankFee)
                    .params(ParamsFields.BUY_TYPE, buyType)
                    .isShowLoadingStatus(false)
                    .tag(frgmt)
                    .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).apply {
                        success { jobj ->
                            jobj.JsonObj("content") {
                                // The server's couponId replaces the local one, so later quotes
                                // and the submit request send whatever coupon the server applied.
                                couponId = getString("couponId")
                                val amount = getString("amount")
                                // amount becomes the new price; submitOrder sends this value as
                                // AMOUNT and tests it against zero.
                                setTotalPrice(amount)
                            }
                        }
                    })
        }
    }

    /**
     * 设置总价格
     */
    internal fun setTotalPrice(price: String) {
        // Stored before the view update, so price is current even when the layout has no
        // tvTotalPrice.
        this.price = price
        findViewById<SpanTextView>(R.id.tvTotalPrice)?.let {
            // Example: price "12.5" shows "￥12.5 元"; "￥12.5" is red, bold and size 36, the "￥" is
            // then given size 34, and " 元" keeps the view's default style.
            val text = "￥$price"
            it.text = "$text 元"
            it.setSpanTextColor(text, getColorEx(R.color.textRed))
                    .setSpanTextSize(text, 36F)
                    .setSpanTextSize("￥", 34F)
                    .setSpanTextBold(text)
        }
    }

    /**
     * 检测订单信息填写是否完整
     */

    fun checkInfo(isShowTip: Boolean = true): Boolean {
        // Always needs end coordinates, startTime, weight and commodityType; start coordinates
        // only when buyType is 0; productPrice only when orderType is 1. For example, buyType 1
        // with no start point still passes. startTime defaults to "0", so it is never empty unless
        // assigned "" directly.
        if (endLongitude == 0.0 || endLatitude == 0.0 || startTime.isEmpty() || weight.isEmpty() || commodityType.isEmpty()
                || (buyType == 0 && (startLongitude == 0.0 || startLatitude == 0.0))
                || (orderType == 1 && productPrice.isEmpty())
        ) {
            // calPrice passes false, so background checks never show the toast.
            if (isShowTip)
                XToast.show("请先完善订单信息")
            return false
        }
        return true
    }

    /**
     * 检测排队订单信息填写是否完整
     */
    fun checkQueueInfo(): Boolean {
        // Checks queue fields: start point and wait duration are required, and no destination is
        // needed.
        if (startLongitude == 0.0 || startLatitude == 0.0 || startTime.isEmpty() ||
                durationTime.isEmpty()) {
            XToast.show("请先完善订单信息")
            return false
        }
        return true
    }


    /**
     * 提交订单的接口
     */
    fun submitOrder(payType: Int) {
        //购买 普通订单 极速订单
        if (orderType == 1 || orderType == 4 || orderType == 5) {
            // Layouts used with orderType 1, 4 or 5 must contain etRemark, because this lookup has
            // no safe call.
            remarks = findViewById<EditText>(R.id.etRemark).value
        }
        this.payType = if (orderType == 4 || orderType == 5) {
            if (thankFee.isEmpty()) 3
            else payType
        } else {
            if (price.toDouble() <= 0.0) 3
            else payType
        }

        // orderType 1, 2 and 3 go to errand/buy with the full route and fee data; 4 and above go
        // to errand/queue.
        if (orderType < 4) {
            //普通订单
            MyHttp.url("errand/buy")
                    .params(ParamsFields.TYPE, orderType)
                    .params(ParamsFields.AMOUNT, price)
                    .params(ParamsFields.PAY_TYPE, this.payType)
                    .params(ParamsFields.PRODUCT_PRICE, productPrice)
                    .params(ParamsFields.REMARKS, remarks)
                    .params(ParamsFields.COMMODITY_TYPE, commodityType)
                    .params(ParamsFields.START_TIME, startTime)
                    .params(ParamsFields.WEIGHT, weight)
                    .params(ParamsFields.START_ADDRESS, findViewById<AlphaButtonView>(R.id.btnStartAddress).value)
                    .params(ParamsFields.START_LONGITUDE, startLongitude)
                    .params(ParamsFields.START_LATITUDE, startLatitude)
                    .params(ParamsFields.END_ADDRESS, findViewById<AlphaButtonView>(R.id.btnEndAddress).value)
                    .params(ParamsFields.END_LONGITUDE, endLongitude)
                    .params(ParamsFields.END_LATITUDE, endLatitude)
                    .params(ParamsFields.END_NAME, endName)
                    .params(ParamsFields.END_PHONE, endPhone)
                    .params(ParamsFields.BUY_TYPE, buyType)
                    .params(ParamsFields.START_NAME, startName)
                    .params(ParamsFields.START_PHONE, startPhone)
                    .params(ParamsFields.CITY_ID, UserHelper.getInstance().get().cityId)
                    .params(ParamsFields.COUPON_ID, couponId)
                    .params(ParamsFields.GRATUITY, thankFee)
                    .tag(frgmt)
                    .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).apply {
                        // The success body is handed to SubmitOrderCallback along with this view.
                        success { jobj ->
                            SubmitOrderCallback(this@BaseSendHelpInfo)(jobj)
                        }
                    })

        } else {
            //排队 和 极速类型的订单
            MyHttp.url("errand/queue")
                    .params(ParamsFields.TYPE, orderType)
                    .params(ParamsFields.REMARKS, remarks)
                    .params(ParamsFields.COMMODITY_TYPE, commodityType)
                    .params(ParamsFields.START_TIME, startTime)
                    .params(ParamsFields.START_LONGITUDE, startLongitude)
                    .params(ParamsFields.START_LATITUDE, startLatitude)
                    .params(ParamsFields.START_NAME, startName)
                    .params(ParamsFields.START_PHONE, startPhone)
                    .params(ParamsFields.DURATION, durationTime)
                    .params(ParamsFields.CITY_ID, UserHelper.getInstance().get().cityId)
                    .run {
                        // The start address is added only when the layout has that button; "?:
                        // this" keeps the builder chain unchanged otherwise.
                        findViewById<AlphaButtonView>(R.id.btnStartAddress)?.let { params(ParamsFields.START_ADDRESS, it.value) } ?: this
                    }
                    .run {
                        if (orderType == 4) {
                            params(ParamsFields.COMMODITY_TYPE, commodityType)
                        } else {
                            this
                        }
                    }
                    .apply {
                        // The pay type and gratuity are sent only when a thank fee exists, which
                        // matches the pay type 3 chosen above when there is none.
                        if (thankFee.isNotEmpty()) {
                            params(ParamsFields.PAY_TYPE, this@BaseSendHelpInfo.payType)
                                    .params(ParamsFields.GRATUITY, thankFee)
                        }
                    }
                    .tag(frgmt)
                    .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).apply {
                        success { jobj ->
                            SubmitOrderCallback(this@BaseSendHelpInfo)(jobj)
                        }
                    })
        }
    }

    /**
     * Branches on the pay type stored by submitOrder: 1 treats content as an AliPay order string,
     * 2 treats it as a WeChat payment object, and any other value pays from the balance.
     */
    internal fun createdOrder(data: JsonWrapper) {
        when (this.payType) {
            1 -> startAliPay(data.getString("content"))
            2 -> data.JsonObj("content") { startWeChatPay(this) }
            else -> {
                // Subtracts price from the cached balance, clamps the result at 0 and passes it
                // through keep2; for example, balance 10 and price 12.5 give -2.5, which becomes
                // 0.0. Only the local user object is changed here.
                UserHelper.getInstance().get().balance = NumberHelper().getResult(UserHelper.getInstance().get().balance, price, NumberHelper.SUBTRACT).let {
                    if (it < 0) 0.0 else it
                }.keep2()
                // Balance payment finishes at once, with no payment SDK involved.
                paySuccess()
            }
        }
    }


    /**
     * Posts EventOnCreateedOrder on RxBus first, then opens the order detail page with orderId and
     * status 1.
     */
    private fun paySuccess() {
        RxBus.post(EventOnCreateedOrder())
        frgmt.start<OrderDetailFrgmt>("TITLE" to "待接单", "ID" to orderId, "STATUS" to 1)
    }

    /**
     * Error and cancel handlers are empty, so on failure this page shows nothing and stays open.
     */
    private fun startAliPay(orderInfo: String) {
        AliPay(frgmt)
                .paySuccess {
                    paySuccess()
                }
                .payError { }
                .payCancel { }
                .startPay(orderInfo)
    }

    /**
     * Receives the "content" object from the submit reply; a failure or cancel again does nothing
     * here.
     */
    private fun startWeChatPay(json: JsonWrapper) {
        WeChatPay(frgmt)
                .paySuccess {
                    paySuccess()
                }
                .payError { }
                .payCancel { }
                .start(json)
    }


}
