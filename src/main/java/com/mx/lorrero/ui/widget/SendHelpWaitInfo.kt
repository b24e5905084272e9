/*
 * A send-help panel for the queuing step that fetches goods types from the server and shows them
 * as a horizontal strip of icons. During construction it sets up the list, gives the shared time
 * dialog queuing wording and starts the request. When the reply arrives, the first type becomes
 * the default. Each tap then moves the highlight and writes the chosen name into the inherited
 * commodityType.
 */
package com.mx.lorrero.ui.widget

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.loadImage
import com.mx.lorrero.ui.send.SendFrgmt

import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.core.utils.ListHelper
import vc.xandroid.widget.adapter.XBaseAdapter

class SendHelpWaitInfo @JvmOverloads constructor(frgmt: SendFrgmt, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSendHelpInfo(frgmt, attrs, defStyleAttr) {
    override fun layoutId() = R.layout.custom_send_help_wait_info

    val listGoodsType by lazy {
        ListHelper( findViewById<RecyclerView>(R.id.rvGoodsType), MyAdapter())
    }

    init {
        // The horizontal manager makes the types scroll sideways. With nested scrolling off, the
        // strip does not share its scroll gestures with an enclosing scrolling parent.
        listGoodsType.layoutManager(LinearLayoutManager(context).also { mgr-> mgr.orientation = LinearLayoutManager.HORIZONTAL })
                .isNestedScrollingEnabled(false)
        listGoodsType.divider(0, 0, 17)
        dialogSendSelectBuyTime.tipInfo("选择排队时间", "立即排队")
        // This runs from init, so each panel instance sends the request once.
        getData()
    }

    /**
     * Requests types of kind line_up, tagged with the owning fragment. Only when the status is OK
     * is every object in the data array appended, and then the list is marked complete.
     */
    private fun getData() {
        MyHttp.url("common/getType")
                .params(ParamsFields.TYPE, "line_up")
                .tag(frgmt)
                .execute(MyJsonDialogCallback<JSONObject>(
                        JSONObject::class.java, true
                ).apply {
                    success {
                        it.JsonObj {
                            statusOK {
                                JsonArr("data") {
                                    JsonObj {
                                        listGoodsType.addData(this)
                                    }
                                }
                                listGoodsType.complete()
                                // preselect the first goods type
                                if (listGoodsType.size() > 0) {
                                   // This matches the adapter's starting selectPos of 0, so the
                                   // highlighted row and commodityType agree before any tap. An
                                   // empty result leaves commodityType unchanged.
                                   commodityType= listGoodsType.adapter.getItem(0)?.getString("name")!!
                                }
                            }
                        }
                    }
                })
    }

    inner class MyAdapter : XBaseAdapter<JsonWrapper>(R.layout.item_send_help_buy_goods_type) {
        /**
         * Position of the highlighted row; convert() compares each row's layoutPosition against
         * it.
         */
        var selectPos = 0
        init {
            setOnItemClickListener { _, _, i ->
                notifyItemChanged(i)
                // Both the tapped row and the previously selected row are redrawn, so their icons
                // and colours swap. Tapping the row that is already selected just redraws it.
                notifyItemChanged(selectPos)
                selectPos = i
                commodityType = getItem(i)?.getString("name")!!
            }
        }
        override fun convert(helper: BaseViewHolder, item: JsonWrapper) {
            // The selected row shows the SHOW_ICON image with orange text. Every other row shows
            // HIDE_ICON with grey text.
            if (helper.layoutPosition == selectPos) {
                helper.loadImage(R.id.ivIcon,item.getString(JsonFields.SHOW_ICON))
                helper.setTextColor(R.id.tvGoodsType, getColorEx(R.color.TextOrange))
            } else {
                helper.loadImage(R.id.ivIcon,item.getString(JsonFields.HIDE_ICON))
                helper.setTextColor(R.id.tvGoodsType, getColorEx(R.color.textGray))
            }
            helper.setText(R.id.tvGoodsType, item.getString("name"))
        }
    }
}
