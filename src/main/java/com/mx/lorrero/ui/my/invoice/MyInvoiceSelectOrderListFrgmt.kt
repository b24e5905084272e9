/*
 * Shows a paged list of finished orders to choose for an invoice, keeping orders chosen earlier
 * marked as selected. Passed-in orders are read from the "DATA" argument, and the same list object
 * is shared with the adapter. Each loaded page is turned into items, and the selected list is sent
 * back as the fragment result when the fragment is destroyed.
 */
package com.mx.lorrero.ui.my.invoice

import android.app.Activity
import android.os.Bundle
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.entity.ItemInvoiceSelectOrder
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseListFrgmt
import com.mx.lorrero.ui.my.invoice.adapter.MyInvoiceSelectOrderListAdapter
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.exkt.setFragmentResultEx
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.widget.adapter.XBaseAdapter

class MyInvoiceSelectOrderListFrgmt:BaseListFrgmt<ItemInvoiceSelectOrder>() {


    //传进来选过的要重新选上
    lateinit var selectedList:MutableList<ItemInvoiceSelectOrder>
    override fun layoutId(): Int {
        return R.layout.common_list_with_top_bar
    }

    override fun init(savedInstanceState: Bundle?) {
        titleAndBack("选择订单")
        arguments?.let {
            // If "DATA" is absent this throws, and if there are no arguments selectedList stays
            // unassigned, so getAdapter would then fail on the lateinit access.
            selectedList=it.getParcelableArrayList<ItemInvoiceSelectOrder>("DATA")!!
        }
        listHelper.listView.setBackgroundColor(getColorEx(R.color.bgGray))
        listHelper
                .isNestedScrollingEnabled(false)
                .emptyView(R.layout.app_empty_view)
                .loadMoreListener {
                    getData()
                }
    }

    override fun getAdapter(): XBaseAdapter<ItemInvoiceSelectOrder> {
        val adapter=MyInvoiceSelectOrderListAdapter()
        // Either way the fragment and adapter end up holding the same list object, so the list
        // returned in onDestroy is the adapter's list.
        if (selectedList.isEmpty()){
            selectedList=adapter.selectedList
        }else{
            adapter.selectedList=selectedList
        }
        return adapter
    }

    override fun getData() {
        val request=MyHttp.url("user_order/finishedList")
                .params("page",listHelper.currentPage())
                .tag(this)
        val callback=MyJsonCallback<JSONObject>(JSONObject::class.java,true)
        callback.success {
                    JsonObj(it){
                        statusOK {
                            JsonArr("data"){
                                JsonObj {
                                    val item=ItemInvoiceSelectOrder()
                                    item.id=getInt(JsonFields.ORDER_ID)
                                    item.no=getString(JsonFields.ORDER_SN)
                                    item.type=getInt(JsonFields.TYPE)
                                    item.time=getString(JsonFields.CREATE_TIME)
                                    item.amount=getString(JsonFields.AMOUNT)
                                    //是已选择的才显示选中
                                    for (selected in selectedList) {
                                        item.isSelected= selected.no==item.no
                                        if(item.isSelected){
                                            break
                                        }
                                    }
                                    listHelper.addData(item)
                                }
                            }
                        }
                        // This sits outside statusOK, so loading is marked complete even when the
                        // response status is not OK.
                        listHelper.complete()
                    }
                }
        request.execute(callback)
    }

    override fun onDestroy() {
        setFragmentResultEx(Activity.RESULT_OK,
                "DATA" to selectedList)
        super.onDestroy()
    }

}
