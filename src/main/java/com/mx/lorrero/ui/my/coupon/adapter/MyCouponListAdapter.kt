/*
 * Binds each coupon JSON record to a list row. The adapter's type string picks one background for
 * every row it shows, and the amount, title and validity period come from the record's fields.
 */
package com.mx.lorrero.ui.my.coupon.adapter

import android.view.View
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.ui.widget.PriceView
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.widget.adapter.XBaseAdapter

class MyCouponListAdapter(val type:String) : XBaseAdapter<JsonWrapper>(R.layout.item_my_coupon_list) {

    override fun convert(helper: BaseViewHolder, item: JsonWrapper) {
        val ll=helper.getView<View>(R.id.layoutRoot)
        // Any type other than "not_used" and "used" gets the third background.
        when(type){
            "not_used"->ll.setBackgroundResource(R.mipmap.my_coupon_unuse_bg)
            "used"->ll.setBackgroundResource(R.mipmap.my_coupon_used_bg)
            else->ll.setBackgroundResource(R.mipmap.my_coupon_expaire_bg)
        }

        val tvMoney=helper.getView<PriceView>(R.id.tvMoney)
        tvMoney.text(item.getString(JsonFields.AMOUNT),true).unitSize(24f)

        helper.setText(R.id.tvLabel,item.getString("title"))
            .setText(R.id.tvTime,"有效期:${item.getString(JsonFields.START_TIME)}-${item.getString(JsonFields.END_TIME)}")

        // This only registers the delete button for child clicks. What a tap does is decided by
        // whatever listener is set on the adapter.
        helper.addOnClickListener(R.id.btnDelete)
    }
}
