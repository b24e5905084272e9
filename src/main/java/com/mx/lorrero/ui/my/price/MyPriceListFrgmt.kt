/*
 * Shows the pricing rules for the user's current city as a list. Init sets the title and puts the
 * stored city name on the right of the top bar. GetData requests the rules for the stored city ID
 * and appends each returned object as a row. Rows are added only after the response passes the
 * status check.
 */
package com.mx.lorrero.ui.my.price

import android.os.Bundle
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseListFrgmt
import com.mx.lorrero.ui.my.price.adapter.MyPriceListAdapter
import com.mx.lorrero.ui.widget.topbar.TopBar
import com.mx.lorrero.utils.UserHelper
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.show

/**
 * 我的 - 计价标准
 */
class MyPriceListFrgmt : BaseListFrgmt<JsonWrapper>() {

    override fun getAdapter() = MyPriceListAdapter()

    override fun init(bundle: Bundle?) {
        titleAndBack("计价标准")
        view!!.findViewById<TopBar>(R.id.topBar).rightTitleText(UserHelper.getInstance().get().cityName + " ").rightTitleColor(getColorEx(R.color.textBlack))

        // An empty load-more listener is registered, so no further page is requested from it. The
        // list background is set to gray.
        listHelper
            .loadMoreListener {
            }.listView.setBackgroundColor(getColorEx(R.color.bgGray))
    }

    override fun getData() {
        MyHttp.url("common/valuationRule")
            .params(ParamsFields.CITY_ID, UserHelper.getInstance().get().cityId)
            .tag(this)
            .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).success {
                // Each element of the data array is appended one at a time, and show is called
                // once after the loop. Nothing is added unless statusOK passes.
                it.JsonObj {
                    statusOK {
                        JsonArr("data") {
                            JsonObj {
                                listHelper.addData(this)
                            }
                        }
                        listHelper.show()
                    }
                }
            })
    }

    override fun layoutId() = R.layout.common_list_with_top_bar
}
