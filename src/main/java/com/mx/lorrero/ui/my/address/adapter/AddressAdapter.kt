/*
 * Binds each address record, held as a JsonWrapper, to one row of the address list, with the
 * delete button registered for child clicks.
 */
package com.mx.lorrero.ui.my.address.adapter

import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.widget.adapter.XBaseAdapter

class AddressAdapter : XBaseAdapter<JsonWrapper>(R.layout.item_my_address_list) {
    override fun convert(helper: BaseViewHolder, item: JsonWrapper) {
        helper.setText(R.id.tvInfo, item.getString(JsonFields.USERNAME) + "  " + item.getString("phone"))
                .setText(R.id.tvTag, item.getString(JsonFields.LABEL))
                .setText(R.id.tvAddressDetail, item.getString(JsonFields.ADDRESS) + item.getString(JsonFields.STREET))
        // The default marker shows only when the is-default field equals exactly 1; any other
        // value hides it.
        helper.setVisible(R.id.tvUse, item.getInt(JsonFields.IS_DEFAULT) == 1)
        helper.addOnClickListener(R.id.btnDelete)
    }
}
