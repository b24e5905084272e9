/*
 * Binds each price-list row: the title text comes from the item's type-name field, and the same
 * JsonWrapper item is passed whole to the row's MyPriceInfo view.
 */
package com.mx.lorrero.ui.my.price.adapter

import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.ui.widget.MyPriceInfo
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.widget.adapter.XBaseAdapter

class MyPriceListAdapter : XBaseAdapter<JsonWrapper>(R.layout.item_my_price_list) {
    override fun convert(helper: BaseViewHolder, item: JsonWrapper) {
        helper.setText(R.id.tvTitle, item.getString(JsonFields.TYPE_NAME))
        helper.getView<MyPriceInfo>(R.id.myPriceInfo).setData(item)
    }

}
