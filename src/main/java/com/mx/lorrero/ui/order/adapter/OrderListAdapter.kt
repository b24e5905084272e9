/*
 * Binds one order JSON entry to a list row. Header texts come from the top-level object, addresses
 * and contacts from the nested order-detail object, and the action button and status color from
 * the numeric status. Colors and button state are set again on every bind, because rows are
 * recycled. Taps on the button are passed to the adapter's child-click listener.
 */
package com.mx.lorrero.ui.order.adapter

import android.view.View
import android.widget.TextView
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.utils.OrderStatusUtils
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.exkt.visibleBy
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.widget.adapter.XBaseAdapter
import vc.xandroid.widget.text.AlphaButtonView

class OrderListAdapter : XBaseAdapter<JsonWrapper>(R.layout.item_order_list) {
    override fun convert(helper: BaseViewHolder, item: JsonWrapper) {
        helper.setText(
            R.id.tvDate, "生成订单时间：" + item.getString(JsonFields.CREATE_TIME))
            .setText(R.id.tvType, item.getString(JsonFields.TYPE_TEXT))
            .setText(R.id.tvStatus, item.getString(JsonFields.STATUS_TEXT))
        item.JsonObj(JsonFields.ORDER_DETAIL) {
            // Inside this block, getString reads from the order-detail object. The end-info block
            // is shown only when the end address is not the literal text "null".
            helper.setText(R.id.tvStartAddress, getString(JsonFields.START_ADDRESS))
                .setText(
                    R.id.tvStartUserInfo,
                    getString(JsonFields.START_NAME, "") + "   " + getString(JsonFields.START_PHONE, "")
                )
                .setText(R.id.tvEndAddress, getString(JsonFields.END_ADDRESS))
                .setText(
                    R.id.tvEndUserInfo,
                    getString(JsonFields.END_NAME) + "  " + getString(JsonFields.END_PHONE)
                )
                .getView<View>(R.id.layoutEndInfo).visibleBy { getString(JsonFields.END_ADDRESS) != "null" }
        }
        val btnState: AlphaButtonView = helper.getView(R.id.btnHandle)
        // Orange is the default status color and is reapplied on every bind. Finished and
        // cancelled orders change it to gray further down.
        val tvStatus = helper.getView<TextView>(R.id.tvStatus).apply {
            setTextColor(getColorEx(R.color.TextOrange))
        }
        // Registers the button for child clicks, so whoever owns this adapter handles the tap.
        helper.addOnClickListener(R.id.btnHandle)
        OrderStatusUtils.apply {
            val status = item.getInt("status")
            // Only waiting or finished orders show the button. Cancelled orders and any other
            // status hide it, so styling left over from a recycled row is never visible.
            btnState.visibleBy { isWaiting(status) or isFinish(status) }
            if (isWaiting(status)) {
                btnState.setText("取消订单")
                btnState.isEnabled = true
                btnState.setBackgroundResource(R.drawable.bg_white_border_gray_b7_corners5)
                btnState.setTextColor(getColorEx(R.color.textBlack6))
            } else if (isFinish(status)) {
                tvStatus.setTextColor(getColorEx(R.color.textGray))
                // The comment field picks between a disabled reviewed label and an enabled
                // pending-review label with orange text.
                when (isComment(item.getInt(JsonFields.COMMENT))) {
                    true -> {
                        btnState.setText("已评价")
                        btnState.setBackgroundResource(R.drawable.selector_gray_white_border_orange_light_corners8)
                        // The waiting and both review branches set isEnabled explicitly, because a
                        // recycled row may carry the disabled state from a reviewed order.
                        btnState.isEnabled = false
                        btnState.setTextColor(getColorEx(R.color.textGray))
                    }
                    false -> {
                        btnState.setText("待评价")
                        btnState.isEnabled = true
                        btnState.setBackgroundResource(R.drawable.selector_gray_white_border_orange_light_corners8)
                        btnState.setTextColor(getColorEx(R.color.TextOrange))
                    }
                }
            } else if (isCancel(status)) {
                // Cancelled orders only gray the status text, and the button stays hidden by the
                // visibility rule above.
                tvStatus.setTextColor(getColorEx(R.color.textGray))
            }
        }
    }
}
