/*
 * Shows a bottom dialog listing goods types fetched from "common/getType" in a three-column grid.
 * Init sets up the list and requests data; every object in the response's "data" array is
 * appended, and tapping a cell passes its "name" to okListener and closes the dialog.
 */
package com.mx.lorrero.ui.widget.dialog

import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.core.utils.ListHelper
import vc.xandroid.widget.adapter.XBaseAdapter

class DialogSendSelectGoodsInfo(private val frgm: XBaseFragment) : BaseBottomDialog(frgm.context) {

    /**
     * Lazy, so rvList is first looked up when init configures the list.
     */
    private val listHelper: ListHelper<JsonWrapper> by lazy {
        ListHelper<JsonWrapper>(contentView.findViewById<RecyclerView>(R.id.rvList), MyAdapter())
    }

    init {
        listHelper.rowCount(3).divider(height = 20, width = 20).loadMoreListener { this@DialogSendSelectGoodsInfo.getData() }.onItemClickListener { _, _, item ->
            okListener.invoke(item.getString("name"))
            dismiss()
        }
        setCloseViewId(R.id.ivClose)
        getData()
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.dialog_send_goods_info)
    }

    private fun getData() {
        val request = MyHttp.url("common/getType").tag(frgm).params(ParamsFields.TYPE, "goods")
        val callback = MyJsonCallback<JSONObject>(JSONObject::class.java, true)
        callback.success {
            // Rows are added only inside statusOK, so a failed status leaves the list unchanged.
            JsonObj(it) {
                statusOK {
                    JsonArr("data") {
                        JsonObj {
                            listHelper.addData(this)
                        }
                    }
                }
                // Always stop the loading state, whether or not the status was OK
                listHelper.complete(true)
            }
        }
        request.execute(callback)
    }

    private class MyAdapter : XBaseAdapter<JsonWrapper>(R.layout.item_send_select_goods_info_list) {

        override fun convert(helper: BaseViewHolder, item: JsonWrapper) {
            // Each cell shows only the item's "name" field.
            helper.setText(R.id.tvName, item.getString("name"))
        }
    }
}
