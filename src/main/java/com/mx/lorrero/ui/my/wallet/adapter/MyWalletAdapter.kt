/*
 * Binds each wallet record from a JsonWrapper to one row of item_my_wallet_list, filling four text
 * views: content, a labelled balance, the amount with a sign, and the creation-time text.
 */
package com.mx.lorrero.ui.my.wallet.adapter

import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.widget.adapter.XBaseAdapter

class MyWalletAdapter : XBaseAdapter<JsonWrapper>(R.layout.item_my_wallet_list) {
    override fun convert(helper: BaseViewHolder, item: JsonWrapper) {
        val type = item.getInt(JsonFields.TYPE)
        // Type 1 prefixes the amount with a plus sign; every other type value, including 0,
        // prefixes a minus.
        val sign = if (type == 1) "+" else "-"
        helper.setText(R.id.tvType, item.getString("content"))
            .setText(R.id.tvBalance, "余额:" + item.getString(JsonFields.BALANCE))
            .setText(R.id.tvChangeBalance, sign + item.getString(JsonFields.AMOUNT))
            .setText(R.id.tvTime, item.getString(JsonFields.CREATE_TIME_TEXT))
    }

}
