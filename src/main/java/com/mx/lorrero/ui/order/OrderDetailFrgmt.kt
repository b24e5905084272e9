/*
 * Shows the details of one errand order and lets the user rate it, call the runner, open the
 * runner's page or cancel the order. The layout is chosen in layoutId from the "STATUS" argument,
 * which is also the only place orderStatus is set, so init's finished-order check depends on
 * layoutId having run first. init reads the title and "ID" arguments, wires the buttons, and hooks
 * two triggers to getData: pull-to-refresh, and, for finished orders, RxBus refresh events.
 * getData requests "user_order/details" and fills the views. It also stores orderNo and runnerId,
 * which the comment dialog and runner button read when tapped.
 */
package com.mx.lorrero.ui.order

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.entity.EventRefreshOderStatus
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.ui.widget.OrderDetailInfo
import com.mx.lorrero.ui.widget.OrderDetailPictureInfo
import com.mx.lorrero.ui.widget.OrderDetailPriceInfo
import com.mx.lorrero.ui.widget.dialog.DialogCallServer
import com.mx.lorrero.ui.widget.dialog.DialogCommentOrder
import com.mx.lorrero.ui.widget.topbar.TopBar
import com.mx.lorrero.user.widget.dialog.DialogTip
import com.mx.lorrero.utils.OrderStatusUtils
import com.mx.lorrero.utils.OrderTypeUtils
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.visibleBy
import vc.xandroid.core.image.gilde.GlideImageView
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.rxbus.RxBus
import vc.xandroid.widget.refresh.SmartRefreshLayout
import vc.xandroid.widget.text.AlphaButtonView

/**
 * One class serves every order status; the status only changes which layout is inflated, so many
 * lookups below use ?. for views a layout may lack.
 */
class OrderDetailFrgmt : BaseFrgmt() {

    /**
     * Set only in layoutId; it decides both the layout and whether init subscribes to refresh
     * events.
     */
    var orderStatus = 0//订单状态
    /**
     * Set in init from the "ID" argument. It is sent as ORDER_ID by both requests and passed to
     * the comment dialog and to setGoodsPayStatus.
     */
    var orderId = 0//订单id
    /**
     * Read only when btnComment is tapped, so the dialog gets whatever value getData last stored.
     */
    var orderNo = ""//订单号
    /**
     * Filled from RUN_ID by getData and passed as the "ID" argument when opening
     * OrderRunnerIndexFrgmt.
     */
    var runnerId = 0

    /**
     * The predicates are tried in order and the first match wins. Any status none of them accepts
     * falls through to the cancel layout.
     */
    override fun layoutId(): Int {
        arguments?.let {
            // Bundle.getInt returns 0 when "STATUS" is absent, and 0 is then matched like any
            // other status.
            orderStatus = it.getInt("STATUS")
            return when {
                OrderStatusUtils.isWaiting(orderStatus) -> R.layout.order_detail_waiting
                OrderStatusUtils.isPicking(orderStatus) -> R.layout.order_detail_picking
                OrderStatusUtils.isDelivery(orderStatus) -> R.layout.order_detail_delivery
                OrderStatusUtils.isFinish(orderStatus) -> R.layout.order_detail_finish
                else -> R.layout.order_detail_cancel
            }
        }
        // Reached only when there are no arguments; orderStatus then keeps its initial 0.
        return R.layout.order_detail_waiting
    }

    /**
     * The Disposable from subscribe below is discarded. The subscription is instead ended by
     * takeWhile and bindToLifecycle.
     */
    @SuppressLint("CheckResult")
    override fun init(bundle: Bundle?) {
        arguments?.let {
            // A missing TITLE gives "" so the title is just the suffix, e.g. TITLE "帮我买" gives
            // "帮我买订单详情".
            titleAndBack(it.getString("TITLE", "") + "订单详情")
            // Defaults to 0 when "ID" is missing, and that 0 is then sent in every request.
            orderId = it.getInt("ID")
        }

        // The ?. skips wiring when the current layout has no comment button, while requireView
        // itself throws if the view does not exist yet.
        requireView().findViewById<AlphaButtonView>(R.id.btnComment)?.onClick {

            // orderNo is read when the button is tapped, not when the handler is set, so a tap
            // after getData succeeds passes the real number.
            DialogCommentOrder(this)
                    .orderInfo(orderId, orderStatus, orderNo)
                    .onOk {
                        // Whatever the dialog hands to onOk is shown as a toast through toString.
                        XToast.show(it.toString())
                    }
                    .show()
        }

        // Uses view?. instead of requireView, so this lookup is silently skipped rather than
        // throwing when there is no view.
        view?.findViewById<View>(R.id.btnRunnerDetail)?.onClick {
            start<OrderRunnerIndexFrgmt>("ID" to runnerId)
        }

        // Only layouts that contain btnCancel get a cancel action; cancelOrder still asks for
        // confirmation first.
        requireView().findViewById<AlphaButtonView>(R.id.btnCancel)?.onClick {
            //取消
            cancelOrder(orderId)
        }

        // Only finished orders listen. takeWhile stops the stream at the first event after the
        // view is gone, and bindToLifecycle also ends it with the view. view!! throws if init ever
        // runs without a view.
        if (OrderStatusUtils.isFinish(orderStatus)) {
            //订单完成，发送接单状态改变，再此监听刷新
            RxBus.asObservable(EventRefreshOderStatus::class.java, false, 0)
                    .takeWhile { view != null }
                    .bindToLifecycle(view!!)
                    .subscribe {
                        // Every EventRefreshOderStatus reloads the whole page; the event's order
                        // id and kind are not checked.
                        getData()
                    }
        }


        // If the layout has no refreshLayout, the ?. chain also skips setEnableLoadMore. Otherwise
        // pull-down reloads and load-more stays off, since this is a single record.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            getData()
        }?.setEnableLoadMore(false)

    }

    /**
     * The request is tagged with this fragment. Only the success callback is handled here, and
     * every view update happens inside it, in the order written, against the current layout.
     */
    override fun getData() {

        MyHttp
                .url("user_order/details")
                .params(ParamsFields.ORDER_ID, orderId)
                .tag(this)
                .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                    success {
                        it.JsonObj {

                            // Refresh is finished whatever the status is.
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()

                            // statusOK and statusError branch on the status inside the response
                            // body; only the OK branch reads "data".
                            statusOK {

                                // Every getString and getInt below reads from the "data" object,
                                // not from the top-level response.
                                JsonObj("data") {

                                    // orderNo stays "" until this line runs, so the comment dialog
                                    // opened from btnComment before the details arrive shows no
                                    // order number.
                                    orderNo = getString(JsonFields.ORDER_SN)
                                    // runnerId stays 0 until this line runs, so btnRunnerDetail
                                    // opens OrderRunnerIndexFrgmt with ID 0 if it is tapped before
                                    // the details arrive.
                                    runnerId = getInt(JsonFields.RUN_ID)

                                    // Views looked up without ?. here and further down
                                    // (tvOrderStatus, orderInfo, orderPriceInfo, tvOrderNo,
                                    // tvCreateTime) must exist in every status layout; a missing
                                    // one throws when its property or method is used.
                                    requireView().findViewById<TextView>(R.id.tvOrderStatus).text = getString(JsonFields.STATUS_TEXT)

                                    requireView().findViewById<OrderDetailInfo>(R.id.orderInfo).setTopInfo(
                                            getString(JsonFields.TYPE_TEXT),
                                            getString(JsonFields.COMMODITY_TYPE)
                                    )

                                    // The runner block runs only when tvRunnerName exists. It then
                                    // assumes ivRunnerIcon, tvRunnerPhone, tvCode and topBar are
                                    // in the same layout.
                                    requireView().findViewById<TextView>(R.id.tvRunnerName)?.let {

                                        // Kept in a local so the top-bar click handler uses the
                                        // number from this response, even after a later reload.
                                        val phone = getString("mobile")
                                        requireView().findViewById<GlideImageView>(R.id.ivRunnerIcon).loadCircle(getString("portrait"))
                                        it.text = getString("name")
                                        requireView().findViewById<TextView>(R.id.tvRunnerPhone).text = "手机号：${phone}"
                                        requireView().findViewById<TextView>(R.id.tvCode).text = "接头暗号：${getString(JsonFields.WRITE_OFF_CODE)}"
                                        // Each successful reload sets the right title and its
                                        // click handler again.
                                        requireView().findViewById<TopBar>(R.id.topBar).rightTitleText("联系跑员")
                                                .rightTitleColor(getColorEx(R.color.textBlack))
                                                .rightTitleOnClick {
                                                    // An empty mobile field produces a toast instead of
                                                    // a call dialog.
                                                    if (phone.isEmpty()) {
                                                        XToast.show("无法获取电话")
                                                    } else {
                                                        DialogCallServer(activity as Context)
                                                                .title("联系跑员")
                                                                .content(phone)
                                                                .show()
                                                    }
                                                }
                                    }

                                    // Skipped entirely when the layout has no picture widget.
                                    requireView().findViewById<OrderDetailPictureInfo>(R.id.pictureInfo)?.let {

                                        val pics = arrayListOf<String>()
                                        // Each string element of the PICTURE array is appended in
                                        // array order; an absent or empty array leaves pics empty.
                                        JsonArr(JsonFields.PICTURE) {
                                            jsonString {
                                                pics.add(it)
                                            }
                                        }

                                        // The widget is shown only when at least one picture
                                        // string was collected.
                                        requireView().findViewById<OrderDetailPictureInfo>(R.id.pictureInfo).visibleBy {
                                            pics.isNotEmpty()
                                        }
                                        requireView().findViewById<OrderDetailPictureInfo>(R.id.pictureInfo).setData(pics)
                                    }

                                    // A COMMENT value of 1 means the order has already been rated.
                                    // SCORE fills that many of the stars. The comment button is then
                                    // disabled and relabelled so a second rating cannot be sent.
                                    requireView().findViewById<RatingBar>(R.id.ratingBar)?.let {
                                        val isComment = getInt(JsonFields.COMMENT)
                                        if (isComment == 1) {
                                            it.rating = getInt(JsonFields.SCORE).toFloat()
                                            requireView().findViewById<AlphaButtonView>(R.id.btnComment).isEnabled = false
                                            requireView().findViewById<AlphaButtonView>(R.id.btnComment).setTextColor(getColorEx(R.color.textGray))
                                            requireView().findViewById<AlphaButtonView>(R.id.btnComment).text = "已评价"
                                        }
                                    }


                                    //跑腿类型
                                    val type = getInt(JsonFields.TYPE)
                                    // Only the first matching type fills the middle and bottom
                                    // info. A type none of the five checks accepts leaves those
                                    // parts as they were.
                                    when {
                                        // Inside the COMMODITY block, this is that nested object,
                                        // so setGoodsPayStatus gets the goods data, not the whole
                                        // order.
                                        OrderTypeUtils.isHelpBuy(type) -> {

                                            JsonObj(JsonFields.COMMODITY) {
                                                requireView().findViewById<OrderDetailInfo>(R.id.orderInfo).setGoodsPayStatus(this@OrderDetailFrgmt, orderId, orderStatus, this)
                                            }

                                            requireView().findViewById<OrderDetailInfo>(R.id.orderInfo)
                                                    .setMiddleInfo(mapOf(
                                                            "购买地址:" to getString(JsonFields.START_ADDRESS),
                                                            "收货地址:" to getString(JsonFields.END_ADDRESS)
                                                    ))
                                                    .setBottomInfo(mapOf(
                                                            "收货电话:" to getString(JsonFields.END_PHONE),
                                                            "收货人姓名:" to getString(JsonFields.END_NAME),
                                                            "购买时间:" to getString(JsonFields.START_TIME)
                                                    ))


                                        }
                                        // Delivery shows both the sender's and the receiver's
                                        // contacts, where the buy branch shows only the
                                        // receiver's.
                                        OrderTypeUtils.isHelpSend(type) -> {

                                            requireView().findViewById<OrderDetailInfo>(R.id.orderInfo)
                                                    .setMiddleInfo(mapOf(
                                                            "发货地址:" to getString(JsonFields.START_ADDRESS),
                                                            "收货地址:" to getString(JsonFields.END_ADDRESS)
                                                    ))
                                                    .setBottomInfo(mapOf(
                                                            "发货电话:" to getString(JsonFields.START_PHONE),
                                                            "发货人姓名:" to getString(JsonFields.START_NAME),
                                                            "收货电话:" to getString(JsonFields.END_PHONE),
                                                            "收货人姓名:" to getString(JsonFields.END_NAME),
                                                            "开始时间:" to getString(JsonFields.START_TIME)
                                                    ))

                                        }
                                        // Same keys as delivery; only the labels differ.
                                        OrderTypeUtils.isHelpPick(type) -> {
                                            requireView().findViewById<OrderDetailInfo>(R.id.orderInfo)
                                                    .setMiddleInfo(mapOf(
                                                            "取货地址:" to getString(JsonFields.START_ADDRESS),
                                                            "收货地址:" to getString(JsonFields.END_ADDRESS)
                                                    ))
                                                    .setBottomInfo(mapOf(
                                                            "取货电话:" to getString(JsonFields.START_PHONE),
                                                            "取货人姓名:" to getString(JsonFields.START_NAME),
                                                            "收货电话:" to getString(JsonFields.END_PHONE),
                                                            "收货人姓名:" to getString(JsonFields.END_NAME),
                                                            "购买时间:" to getString(JsonFields.START_TIME)
                                                    ))
                                        }
                                        // Queue orders have no end address. START_TIME moves to
                                        // the middle section and DURATION leads the bottom one.
                                        OrderTypeUtils.isHelpWait(type) -> {
                                            requireView().findViewById<OrderDetailInfo>(R.id.orderInfo)
                                                    .setMiddleInfo(mapOf(
                                                            "排队地址:" to getString(JsonFields.START_ADDRESS),
                                                            "开始时间:" to getString(JsonFields.START_TIME)
                                                    ))
                                                    .setBottomInfo(mapOf(
                                                            "排队时长:" to getString(JsonFields.DURATION),
                                                            "联系人姓名:" to getString(JsonFields.START_NAME),
                                                            "联系人电话:" to getString(JsonFields.START_PHONE)
                                                    ))
                                        }
                                        // Same field layout as the queue branch, with labels for a
                                        // general help task.
                                        OrderTypeUtils.isHelpAll(type) -> {
                                            requireView().findViewById<OrderDetailInfo>(R.id.orderInfo)
                                                    .setMiddleInfo(mapOf(
                                                            "帮忙地址:" to getString(JsonFields.START_ADDRESS),
                                                            "开始时间:" to getString(JsonFields.START_TIME)
                                                    ))
                                                    .setBottomInfo(mapOf(
                                                            "帮忙时长:" to getString(JsonFields.DURATION),
                                                            "联系人姓名:" to getString(JsonFields.START_NAME),
                                                            "联系人电话:" to getString(JsonFields.START_PHONE)
                                                    ))
                                        }
                                    }


                                    //价格
                                    requireView().findViewById<OrderDetailPriceInfo>(R.id.orderPriceInfo)
                                            .setTopInfo(
                                                    mutableMapOf("订单金额：" to getString(JsonFields.AMOUNT)),
                                                    mutableMapOf<String, String>().apply {
                                                        // Each object in EXPLAIN adds one DETAIL→PRICE
                                                        // entry. mutableMapOf keeps insertion order, but a
                                                        // repeated DETAIL overwrites the earlier one. For
                                                        // example, [{A,5},{A,7}] gives the single entry A→7.
                                                        JsonArr(JsonFields.EXPLAIN) {
                                                            JsonObj {
                                                                put(
                                                                        getString(JsonFields.DETAIL),
                                                                        getString(JsonFields.PRICE)
                                                                )
                                                            }
                                                        }
                                                    },
                                                    getString(JsonFields.MILEAGE, "0")
                                            )
                                            .setBottomInfo(getString(JsonFields.REMARKS))

                                    //订单号
                                    requireView().findViewById<TextView>(R.id.tvOrderNo).text = getString(JsonFields.ORDER_SN)
                                    // tvOrderNo and orderNo both come from ORDER_SN, so the shown
                                    // number matches what the comment dialog receives.
                                    requireView().findViewById<TextView>(R.id.tvCreateTime).text = getString(JsonFields.CREATE_TIME)


                                }

                            }

                            // Shows the server's message; any views already filled by an earlier
                            // successful load stay as they were.
                            statusError {
                                showMsg(this)
                            }
                        }
                    }
                })
    }

    /**
     * 取消订单
     */
    private fun cancelOrder(orderId: Int) {
        // The parameter shadows the orderId field. The only caller passes that field, so both hold
        // the same value.
        DialogTip(activity as Context)
                .content("是否取消该订单")
                .onOk {

                    // The request is sent only after the user confirms; dismissing the dialog
                    // sends nothing. MyJsonDialogCallback is used here, unlike getData.
                    MyHttp
                            .url("user_order/cancel")
                            .params(ParamsFields.ORDER_ID, orderId)
                            .isShowLoadingStatus(false)
                            .tag(this)
                            .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).apply {
                                success {
                                    it.JsonObj {
                                        statusOK {
                                            //刷新待帮忙
                                            RxBus.post(EventRefreshOderStatus(orderId,EventRefreshOderStatus.REFRESH_WAIT_AND_CANDEL_ORDER))
                                            // This page is closed only after a successful cancel;
                                            // on an error it stays open.
                                            pop()
                                        }
                                        // Shows the server's message and leaves the order and this
                                        // page unchanged.
                                        statusError {
                                            showMsg(this)
                                        }
                                    }
                                }
                            })
                }
                .show()
    }

}
