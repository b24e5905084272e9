/*
 * Adapter that binds each String item by loading it as an image into ivIcon of the item layout.
 */
package com.mx.lorrero.ui.widget

import com.mx.lorrero.R
import com.mx.lorrero.ui.loadImage
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.widget.adapter.XBaseAdapter

internal class MyAdapter : XBaseAdapter<String>(R.layout.custom_order_detail_picture_info_item) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.loadImage(R.id.ivIcon, item)
    }
}
