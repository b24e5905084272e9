/*
 * Shows a horizontal list of goods types fetched from common/getType with type "commodity", and
 * keeps one of them selected. The chosen name is written both to tvSelectType and to
 * commodityType. The request starts in the constructor. On success it fills the list, preselects
 * the first item and then calls the optional type-loaded listener.
 */
package com.mx.lorrero.ui.widget

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.TextView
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

class SendHelpBuyInfo : BaseSendHelpInfo {
    override fun layoutId(): Int = R.layout.custom_send_help_buy_info

    constructor(frgmt: SendFrgmt) : this(frgmt, null)
    constructor(frgmt: SendFrgmt, set: AttributeSet?) : this(frgmt, set, 0)
    /**
     * listGoodsType is lazy, so this first access creates the ListHelper by finding rvGoodsType.
     * That view must already exist once the super constructor has run.
     */
    constructor(frgmt: SendFrgmt, set: AttributeSet?, defStyleAttr: Int) : super(frgmt, set, defStyleAttr) {
        listGoodsType.layoutManager(LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }).isNestedScrollingEnabled(false)
        // Sending the request here means a listener registered after construction is only called
        // if the response arrives after it was set.
        getData()
    }

    private val listGoodsType by lazy { ListHelper<JsonWrapper>(findViewById<RecyclerView>(R.id.rvGoodsType), MyAdapter()) }

    inner class MyAdapter : XBaseAdapter<JsonWrapper>(R.layout.item_send_help_buy_goods_type) {
        /**
         * Starts at 0 to match the first item that getData preselects, so the highlight and the
         * chosen type agree.
         */
        var selectPos: Int = 0

        init {
            // Both the clicked row and the old selectPos row are marked changed before selectPos
            // moves. For example, with 0 selected, clicking 2 rebinds rows 2 and 0 and sets
            // selectPos to 2.
            setOnItemClickListener { adapter, view, i ->
                val data = getItem(i)?.getString("name")!!
                findViewById<TextView>(R.id.tvSelectType).text = data
                notifyItemChanged(i)
                notifyItemChanged(selectPos)
                selectPos = i
                commodityType = data
            }
        }

        override fun convert(helper: BaseViewHolder, item: JsonWrapper) {
            // Only the row at selectPos gets SHOW_ICON and orange text. Every other row gets
            // HIDE_ICON and gray text.
            if (helper.layoutPosition == selectPos) {
                helper.loadImage(R.id.ivIcon, item.getString(JsonFields.SHOW_ICON))
                helper.setTextColor(R.id.tvTitle, getColorEx(R.color.TextOrange))
            } else {
                helper.loadImage(R.id.ivIcon, item.getString(JsonFields.HIDE_ICON))
                helper.setTextColor(R.id.tvTitle, getColorEx(R.color.textGray))
            }
            helper.setText(R.id.tvTitle, item.getString("name"))
        }
    }

    private fun getData() {
        val request = MyHttp.url("common/getType")
                .params(ParamsFields.TYPE, "commodity")
                .tag(frgmt)
        val callback = MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true)
        callback.success {
            JsonObj(it) {
                statusOK {
                    JsonArr("data") {
                        JsonObj {
                            listGoodsType.addData(this)
                        }
                    }
                    // Called once, after every item from the "data" array has been added.
                    listGoodsType.complete()
                    // Preselect the first goods type
                    if (listGoodsType.size() > 0) {
                        val data = listGoodsType.adapter.getItem(0)?.getString("name")
                        // A first item with no name stops the handler here, so the text,
                        // commodityType and listener are all skipped.
                        if (data==null)throw NullPointerException()
                        findViewById<TextView>(R.id.tvSelectType).text =data
                        commodityType = data
                    }
                    // The isInitialized check lets the response arrive safely before any listener
                    // has been registered.
                    if (this@SendHelpBuyInfo::getTypeSuccessListenger.isInitialized)
                        getTypeSuccessListenger.invoke()
                }
            }
        }
        request.execute(callback)
    }

    /**
     * Invoked once for each successful type load. If nothing is registered by then, that load is
     * not reported.
     */
    protected lateinit var getTypeSuccessListenger: (() -> Unit)

    fun onGetTypeSuccessListener(listener: () -> Unit) {
        getTypeSuccessListenger = listener
    }
}
