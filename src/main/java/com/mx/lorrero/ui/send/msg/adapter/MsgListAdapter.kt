/*
 * Binds one message JSON object to each list row, filling the title, content and creation-time
 * texts from the item and hiding the more button.
 */
package com.mx.lorrero.ui.send.msg.adapter

import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.widget.adapter.XBaseAdapter

/**
 * @ClassName 消息列表
 *
 */
class MsgListAdapter : XBaseAdapter<JsonWrapper>(R.layout.item_send_msg_list) {

    override fun convert(helper: BaseViewHolder, item: JsonWrapper) {
        helper.setText(R.id.tvTitle, item.getString("title"))
                .setText(R.id.tvContent, item.getString("content"))
                .setText(R.id.tvTime, item.getString(JsonFields.CREATE_TIME))
        if (helper.layoutPosition == 2) {
            helper.setText(R.id.tvContent, item.getString("content"))
        }
        // The more button is hidden on every row, whatever the item holds.
        helper.setVisible(R.id.btnMore, false)
    }
}
