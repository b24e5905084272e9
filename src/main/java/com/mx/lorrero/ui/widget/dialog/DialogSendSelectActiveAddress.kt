/*
 * Shows a bottom dialog that lists the user's addresses, fetched page by page from the
 * "address/index" endpoint, and hands the tapped one back as an AddressInfo. Creating the dialog
 * starts the first fetch. Each response's rows are appended to listHelper, which also keeps the
 * paging state and triggers load-more requests. An add-address event on RxBus only sets isReLoad;
 * the list is cleared and fetched again in the before-show callback, so it refreshes the next time
 * the dialog opens.
 */
package com.mx.lorrero.ui.widget.dialog

import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.entity.AddressInfo
import com.mx.lorrero.entity.EventOnAddAddress
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import vc.xandroid.show
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.core.utils.ListHelper
import vc.xandroid.core.utils.rxbus.RxBus
import vc.xandroid.widget.adapter.XBaseAdapter

class DialogSendSelectActiveAddress(private val frgm: XBaseFragment) :
        BaseBottomDialog(frgm.context) {

    /**
     * Built on first use from the content view's rvList; the first use is the divider and listener
     * setup in init.
     */
    private val listHelper by lazy {
        ListHelper<JsonWrapper>(contentView.findViewById<RecyclerView>(R.id.rvList), MyAdapter())
    }

    /**
     * Set when the add-address event arrives and cleared by the before-show callback once it has
     * started a new fetch.
     */
    private var isReLoad = false

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.dialog_send_select_active_address)
    }

    init {
        // Clears the rows and fetches again only when a reload is pending, so later shows reuse
        // the rows already loaded.
        setOnBeforeShowCallback { _, _, _ ->
            if (isReLoad) {
                listHelper.setNewData()
                getData()
                isReLoad = false
            }
            true
        }
        listHelper
                .divider(R.color.lineGray, 1)
                .emptyView(R.layout.app_empty_view)
                .loadMoreListener {
                    // getData reads listHelper.currentPage(), so the helper decides which page is
                    // requested next.
                    getData()
                }
                .onItemClickListener { _, _, item ->
                    AddressInfo().run {
                        id = item.getInt(JsonFields.ADDRESS_ID)
                        address = item.getString(JsonFields.ADDRESS)
                        addressDetail = item.getString(JsonFields.STREET)
                        lat = item.getDouble(JsonFields.LATITUDE)
                        lng = item.getDouble(JsonFields.LONGITUDE)
                        addressDetail = item.getString(JsonFields.STREET)
                        name = item.getString(JsonFields.USERNAME)
                        phone = item.getString("phone")
                        okListener.invoke(this)
                    }
                    dismiss()
                }

        setCloseViewId(R.id.tvCancel)

        getData()

        // reload the list on next show once a new address has been added
        RxBus.asObservable(EventOnAddAddress::class.java, false, 0)
                .takeWhile { frgm.view != null }
                .bindToLifecycle(frgm.view!!)
                .subscribe {
                    isReLoad = true
                }

    }

    private fun getData() {
        // Sends the page number from the helper and IS_DEFAULT set to 1, and tags the request with
        // the fragment.
        MyHttp.url("address/index")
                .params("page", listHelper.currentPage())
                .params(ParamsFields.IS_DEFAULT, 1)
                .tag(frgm)
                .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                    success {
                        // Rows under data.data are appended only when statusOK passes, but
                        // listHelper.show() runs in both cases.
                        it.JsonObj {
                            statusOK {
                                JsonObj("data") {
                                    JsonArr("data") {
                                        JsonObj {
                                            listHelper.addData(this)
                                        }
                                    }
                                }
                            }
                            listHelper.show()
                        }
                    }
                })
    }

    /**
     * Each row shows the username and phone separated by two spaces, then the label, then address
     * and street joined with no separator.
     */
    private class MyAdapter : XBaseAdapter<JsonWrapper>(R.layout.item_send_select_active_address_list) {
        override fun convert(helper: BaseViewHolder, item: JsonWrapper) {
            helper
                    .setText(R.id.tvInfo, item.getString(JsonFields.USERNAME) + "  " + item.getString("phone"))
                    .setText(R.id.tvAddress, item.getString(JsonFields.LABEL))
                    .setText(R.id.tvAddressDetail, item.getString(JsonFields.ADDRESS) + item.getString(JsonFields.STREET))
        }
    }
}
