/*
 * Binds each PoiItem search result into one list row, writing the point's title and snippet into
 * the two text views of the row layout.
 */
package com.mx.lorrero.ui.send.adapter

import com.amap.api.services.core.PoiItem
import com.mx.lorrero.R
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.widget.adapter.XBaseAdapter

class SelectAddressListAdapter : XBaseAdapter<PoiItem>(R.layout.item_select_address_list) {
    override fun convert(helper: BaseViewHolder, item: PoiItem) {
        helper
            .setText(R.id.saTitle, item.title)
            .setText(R.id.saContent, item.snippet)

    }

}
