/*
 * Shows the coupon list for one status and loads its rows from the user/coupon endpoint into
 * listHelper. init reads the TYPE argument and wires pull-to-refresh and load-more. On the
 * not_used page it also reloads whenever an EventRefreshCouponList is posted on RxBus. refreshData
 * clears the list and reloads. getData requests the page that listHelper reports and appends each
 * object from the response's data.data array.
 */
package com.mx.lorrero.ui.my.coupon

import android.os.Bundle
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.entity.EventRefreshCouponList
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseListFrgmt
import com.mx.lorrero.ui.my.coupon.adapter.MyCouponListAdapter
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import vc.xandroid.show
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.core.utils.rxbus.RxBus
import vc.xandroid.widget.refresh.SmartRefreshLayout

class MyCouponListFrgmt : BaseListFrgmt<JsonWrapper>() {

    /**
     * Stays empty until init reads the TYPE argument; it is sent as the order parameter.
     */
    private var type = ""

    override fun layoutId(): Int {
        return R.layout.common_list_with_refresh
    }

    override fun getAdapter(): MyCouponListAdapter {
        return MyCouponListAdapter(type)
    }

    override fun init(bundle: Bundle?) {
        setSwipeBackEnable(false)

        arguments?.apply {
            type = getString("TYPE", "")!!

            // 如果是未使用页面,更新数据
            if (type == "not_used") {
                // The subscription stops once the view is gone, through takeWhile, and is also
                // bound to the view's lifecycle.
                RxBus.asObservable(EventRefreshCouponList::class.java, false, 0)
                        .takeWhile { view != null }
                        .bindToLifecycle(requireView())
                        .subscribe {
                            refreshData()
                        }
            }
        }

        // Load-more on the refresh layout is disabled, so paging runs only through listHelper's
        // loadMoreListener.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refreshData()
        }.setEnableLoadMore(false)


        listHelper.emptyLoadListener(this)
                .loadMoreListener {
                    getData()
                }.onItemClickListener { _, _, _ ->  }
    }

    private fun refreshData() {
        listHelper.setNewData()
        getData()
    }

    override fun getData() {
        MyHttp.url("user/coupon")
                .tag(this)
                .isShowLoadingStatus(listHelper.isEmpty())
                .params(ParamsFields.ORDER, type)
                .params("page", listHelper.currentPage())
                .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).success {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                    JsonObj(it) {
                        statusOK {
                            JsonObj("data") {
                                JsonArr("data") {
                                    JsonObj {
                                        listHelper.addData(this)
                                    }
                                }
                            }
                        }
                        // Sits outside statusOK, so it runs whether or not the status check
                        // passed.
                        show(listHelper)
                    }
                })
    }


}
