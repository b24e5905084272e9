/*
 * Fills one row of the invited-friends list from a JSON record, showing a circular avatar or a
 * default head image, plus phone, type and creation time.
 */
package com.mx.lorrero.ui.my.invite.adapter

import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.image.gilde.GlideImageView
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.widget.adapter.XBaseAdapter

class MyInviteFriendsListAdapter : XBaseAdapter<JsonWrapper>(R.layout.item_my_invite_friends_list) {
    override fun convert(helper: BaseViewHolder, item: JsonWrapper) {

        val iv = helper.getView<GlideImageView>(R.id.ivIcon)

        // An empty portrait string falls back to the bundled default head instead of trying to
        // load an image URL.
        if (item.getString("portrait") == "") {
            iv.setImageResource(R.mipmap.my_default_head)
        } else {
            iv.loadCircle(item.getString("portrait"))
        }

        helper.setText(R.id.tvPhone, item.getString("phone"))
            .setText(R.id.tvType, item.getString(JsonFields.TYPE))
            .setText(R.id.tvTime, "${item.getString(JsonFields.CREATE_TIME)} ${item.getString(JsonFields.CREATE_TIME_HOUR)}")
    }
}
