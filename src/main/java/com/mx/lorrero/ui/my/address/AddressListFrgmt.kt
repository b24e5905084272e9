/*
 * Shows a paged list of addresses loaded from the "address/index" endpoint, with an add button and
 * a delete button on each item. Adding opens AddressEditFrgmt for a result. When it returns
 * RESULT_OK, or a delete succeeds with an OK status, refreshData resets the list helper and calls
 * getData again. getData appends each object in the response's data.data array to the list helper,
 * then shows the list.
 */
package com.mx.lorrero.ui.my.address

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseListFrgmt
import com.mx.lorrero.ui.my.address.adapter.AddressAdapter
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.user.widget.dialog.DialogTip
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.show

class AddressListFrgmt : BaseListFrgmt<JsonWrapper>() {
    override fun init(bundle: Bundle?) {
        titleAndBack("常用地址")

        // The view!! call needs init to run after the fragment's view exists. Request code 0 is
        // the code that onFragmentResult later receives.
        view!!.findViewById<Button>(R.id.btnAddAddress).onClick {
            startForResult(AddressEditFrgmt::class.java.newInstance(), 0)
        }

        listHelper.divider(0, 20, 0).onItemChildClickListener { view, position, item ->
            if (view.id == R.id.btnDelete) {
                DialogTip(activity!!)
                    .content("确定删除该地址")
                    .onOk {
                        MyHttp.url("address/delete").tag(this@AddressListFrgmt)
                            .params(ParamsFields.ADDRESS_ID, item.getString(JsonFields.ADDRESS_ID))
                            .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                                success {
                                    it.JsonObj {
                                        // The list reloads only on an OK status, but the server
                                        // message is shown for any successful response.
                                        statusOK {
                                            refreshData()
                                        }
                                        showMsg()
                                    }
                                }
                            })

                    }.show()
            }
        }
    }

    override fun getAdapter() = AddressAdapter()

    override fun getData() {
        MyHttp.url("address/index").tag(this)
            .params("page", listHelper.currentPage())
            .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                success {
                    it.JsonObj {
                        statusOK {
                            // Items sit two levels deep, under data then data. Each object element
                            // is added in array order.
                            JsonObj("data") {
                                JsonArr("data") {
                                    JsonObj {
                                        listHelper.addData(this)
                                    }
                                }
                            }
                        }
                        // This call is outside statusOK, so the list is shown even when the status
                        // is not OK.
                        listHelper.show()
                    }
                }
            })
    }

    override fun layoutId() = R.layout.my_address_list

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        if (resultCode == Activity.RESULT_OK) {
            refreshData()
        }
    }

    /**
     * Resets the helper's data before fetching, so results from listHelper.currentPage() go into
     * the reset list.
     */
    fun refreshData() {
        listHelper.setNewData()
        getData()
    }

}
