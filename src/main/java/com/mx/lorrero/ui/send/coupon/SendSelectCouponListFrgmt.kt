/*
 * Pages through coupons fetched from the errand/coupon endpoint and hands the chosen one back to
 * the fragment that opened this screen. getData asks for the helper's current page, wraps each
 * element of the response's data array and adds it to the list helper. Tapping a row returns that
 * coupon's ID and AMOUNT, and the right title action returns empty strings for both.
 */
package com.mx.lorrero.ui.send.coupon

import android.app.Activity
import android.os.Bundle
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseListFrgmt
import com.mx.lorrero.ui.send.coupon.adapter.MyCouponListAdapter
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.exkt.setFragmentResultEx
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.show

class SendSelectCouponListFrgmt : BaseListFrgmt<JsonWrapper>() {

    override fun layoutId(): Int = R.layout.send_select_coupon_list

    override fun init(bundle: Bundle?) {
        titleAndBack("我的优惠劵").rightTitleText("不使用优惠劵").rightTitleColor(R.color.textBlack6.getColorEx())
            .rightTitleOnClick {
                // Empty ID and DATA mean that no coupon was chosen, yet the result code is still
                // RESULT_OK, so the caller must check the strings.
                setFragmentResultEx(Activity.RESULT_OK, "ID" to "", "DATA" to "")
                pop()
            }
        listHelper.emptyLoadListener(this)
        listHelper.loadMoreListener { getData() }
            .onItemClickListener { _, _, item ->
                setFragmentResultEx(Activity.RESULT_OK, "ID" to item.getString(JsonFields.ID), "DATA" to item.getString(JsonFields.AMOUNT))
                pop()
            }
    }

    override fun getAdapter(): MyCouponListAdapter = MyCouponListAdapter()

    override fun getData() {
        // The loading status is shown only while the list is still empty, so later pages load
        // without it.
        MyHttp.url("errand/coupon").tag(this).isShowLoadingStatus(listHelper.isEmpty())
            .params("page", listHelper.currentPage()).execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                success {
                    JsonObj(it) {
                        statusOK {
                            JsonArr("data") {
                                JsonObj {
                                    listHelper.addData(this)
                                }
                            }
                        }
                        // This runs inside JsonObj but outside statusOK, so the helper is passed
                        // to show even when the status check fails.
                        show(listHelper)
                    }
                }
            })
    }
}
