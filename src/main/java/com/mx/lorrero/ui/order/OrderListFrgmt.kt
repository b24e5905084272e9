/*
 * Shows one status-filtered list of orders in a fragment. init wires pull-to-refresh, load-more,
 * item taps and an RxBus subscription. getData requests "user_order/lists" with this list's type
 * and page and appends each "data" object to listHelper; refreshData resets listHelper and then
 * calls getData. cancelOrder confirms, posts the cancel request and broadcasts an event that
 * reloads matching lists. needRefresh is shared between the event subscriber and getDataOnVisible,
 * so a hidden list reloads once it becomes visible.
 */
package com.mx.lorrero.ui.order

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.entity.EventRefreshOderStatus
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseListFrgmt
import com.mx.lorrero.ui.order.adapter.OrderListAdapter
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.ui.widget.dialog.DialogCommentOrder
import com.mx.lorrero.user.widget.dialog.DialogTip
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import vc.xandroid.show
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.core.utils.rxbus.RxBus
import vc.xandroid.widget.refresh.SmartRefreshLayout

class OrderListFrgmt : BaseListFrgmt<JsonWrapper>() {
    /**
     * Read from the "TYPE" argument and stays 0 without arguments; it is sent as the status filter
     * and compared with each event's orderStatus.
     */
    private var type = 0
    /**
     * Set by a READY_REFRESH event while another fragment is on top, and cleared in
     * getDataOnVisible after the reload.
     */
    private var needRefresh = false
    @SuppressLint("CheckResult")
    override fun init(bundle: Bundle?) {
        swipeBackEnable = false
        arguments?.let {
            type = it.getInt("TYPE")
        }
        // Load-more is turned off on the layout itself; paging runs through listHelper's
        // loadMoreListener instead.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshData() }.setEnableLoadMore(false)
        // Child clicks are dispatched on the tapped TextView's label, so the adapter's button
        // texts must match these strings exactly.
        listHelper.emptyLoadListener(this)
                .loadMoreListener { getData() }
                .onItemClickListener { _: View, _: Int, item: JsonWrapper ->
                    start<OrderDetailFrgmt>("TITLE" to item.getString(JsonFields.STATUS_TEXT),
                            "ID" to item.getInt(JsonFields.ORDER_ID),
                            "STATUS" to item.getInt("status"))
                }
                .onItemChildClickListener { view: View, _: Int, item: JsonWrapper ->
                    when ((view as TextView).text) {
                        "取消订单" -> cancelOrder(item.getInt(JsonFields.ORDER_ID))
                        "待评价" -> DialogCommentOrder(this)
                                .orderInfo(item.getInt(JsonFields.ORDER_ID), type, item.getString(JsonFields.ORDER_SN)).show()
                    }
                }
        // Refresh now if this list is on top, otherwise defer until it becomes visible
        RxBus.asObservable(EventRefreshOderStatus::class.java, false, 0)
                .takeWhile { view != null }
                .bindToLifecycle(view!!)
                .subscribe { status: EventRefreshOderStatus ->
                    if (status.orderStatus == type || status.orderStatus == EventRefreshOderStatus.REFRESH_WAIT_AND_CANDEL_ORDER) {
                        // An event for this list's own type, or a cancel event, reloads every live
                        // subscribed list at once, visible or not.
                        refreshData()
                    } else if (status.orderStatus == EventRefreshOderStatus.READY_REFRESH) {
                        // Only the fragment on top of the back stack reloads at once; others set
                        // needRefresh and reload in getDataOnVisible, so hidden lists skip a
                        // request they may never show.
                        if (topFragment is OrderListFrgmt)
                            refreshData()
                        else needRefresh = true
                    }
                }
    }

    /**
     * Nothing is sent until the dialog's OK is pressed; on success the broadcast event also
     * reaches this fragment, which then reloads itself.
     */
    private fun cancelOrder(orderId: Int) = DialogTip(activity as Context).content("是否取消该订单").onOk {
        val callback = MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true)
        callback.success {
            it.JsonObj {
                statusOK {
                    RxBus.post(EventRefreshOderStatus(orderId, EventRefreshOderStatus.REFRESH_WAIT_AND_CANDEL_ORDER))
                }
                statusError {
                    showMsg(this)
                }
            }
        }
        MyHttp.url("user_order/cancel").params(ParamsFields.ORDER_ID, orderId).tag(this)
                .execute(callback)
    }.show()

    private fun refreshData() {
        // Runs before getData so that getData reads listHelper's page and empty state after the
        // reset.
        listHelper.setNewData()
        getData()
    }

    override fun getAdapter() = OrderListAdapter()

    override fun getData() {
        val callback = MyJsonCallback<JSONObject>(JSONObject::class.java, true)
        callback.success {
            // Runs on every successful response before the status check, so the refresh indicator
            // stops even when the server reports an error.
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            it.JsonObj {
                statusOK {
                    JsonArr("data") {
                        JsonObj { listHelper.addData(this) }
                    }
                }
                // Runs after the status branch whatever its outcome.
                show(listHelper)
            }
        }
        MyHttp.url("user_order/lists").tag(this)
                .isShowLoadingStatus(listHelper.isEmpty())
                .params(ParamsFields.STATUS, type)
                .params("page", listHelper.currentPage())
                .execute(callback)
    }

    override fun layoutId() = R.layout.common_list_with_refresh

    override fun getDataOnVisible() {
        // A pending event causes one reload; the flag is cleared so later visibility changes don't
        // repeat the request.
        if (needRefresh) {
            refreshData()
            needRefresh = false
        }
    }
}
