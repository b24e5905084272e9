/*
 * Binds each coupon JsonWrapper to an item_my_coupon_list row: the amount goes to a PriceView, the
 * title and validity range to text views, and the delete button is registered as a child click so
 * the hosting list receives its taps.
 */
package com.mx.lorrero.ui.send.coupon.adapter

import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields.AMOUNT
import com.mx.lorrero.cons.JsonFields.END_TIME
import com.mx.lorrero.cons.JsonFields.START_TIME
import com.mx.lorrero.ui.widget.PriceView
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.widget.adapter.XBaseAdapter

/**
 * 我的优惠券列表item
 * */
class MyCouponListAdapter : XBaseAdapter<JsonWrapper>(R.layout.item_my_coupon_list) {
    override fun convert(helper: BaseViewHolder, item: JsonWrapper) {
        helper.getView<PriceView>(R.id.priceView)
            .text(item.getString(AMOUNT),true)
            .unitSize(24f)

        // The validity label joins both times with a dash, so a start of A and an end of B reads
        // 有效期:A-B.
        helper.setText(R.id.tvTitle,item.getString("title"))
            .setText(R.id.tvValidityDate,"有效期:${item.getString(START_TIME)}-${item.getString(
                END_TIME)}")

            //删除图标
           helper.addOnClickListener(R.id.btnDelete)
    }
}
