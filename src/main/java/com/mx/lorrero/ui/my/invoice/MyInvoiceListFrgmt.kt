/*
 * Shows a paged list of the user's invoices fetched from "user/invoice", with each JSON row added
 * through the inherited listHelper. An apply button opens the apply screen for a result, and an OK
 * result calls setNewData on the list before fetching again.
 */
package com.mx.lorrero.ui.my.invoice

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseListFrgmt
import com.mx.lorrero.ui.my.invoice.adapter.MyInvoiceListAdapter
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper

class MyInvoiceListFrgmt : BaseListFrgmt<JsonWrapper>(){
    override fun layoutId(): Int {
        return R.layout.my_invoice_list
    }

    override fun getAdapter(): MyInvoiceListAdapter {
        return MyInvoiceListAdapter()
    }

    override fun init(bundle: Bundle?) {
        titleAndBack("我的发票")

        // Scrolling to the end of the list calls getData again for the next page.
        listHelper.isNestedScrollingEnabled(false)
            .emptyView(R.layout.app_empty_view)
            .loadMoreListener {
                getData()
            }

        // Request code 0 is the value that comes back to onFragmentResult.
        requireView().findViewById<Button>(R.id.btnApply).onClick {
            val fragment = MyInvoiceApplyFrgmt::class.java.newInstance()
            startForResult(fragment, 0)
        }
    }

    /**
     * Sends the page number that listHelper currently holds, and appends each object in the
     * response's "data" array as one row.
     */
    override fun getData() {
        MyHttp.url("user/invoice")
            .params("page", listHelper.currentPage())
            .tag(this)
            .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                success {
                    it.JsonObj {
                        statusOK {
                            JsonArr("data") {
                                JsonObj {
                                    listHelper.addData(this)
                                }
                            }
                        }
                        // This call sits outside the statusOK block, so it runs even when that
                        // block's body is skipped.
                        listHelper.complete()
                    }
                }
            })
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Only an OK result triggers a reload, so backing out of the apply screen leaves the list
        // as it is.
        if(resultCode == Activity.RESULT_OK){
            listHelper.setNewData()
            getData()
        }
    }
}
