/*
 * Shows one runner's profile and rating breakdown. init styles a transparent top bar with a white
 * title and back icon and switches the status bar to light font. getData requests "user_order/run"
 * with the run id taken from the "ID" argument. When the response status is OK, it fills the views
 * from the "data" object. onDestroy switches the status bar back to dark font, so the two calls
 * bracket this screen's lifetime.
 */
package com.mx.lorrero.ui.order

import android.os.Bundle
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseFrgmt
import kotlinx.android.synthetic.main.order_runner_index.*
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.utils.JsonObj

class OrderRunnerIndexFrgmt : BaseFrgmt() {
    override fun layoutId() = R.layout.order_runner_index
    override fun init(savedInstanceState: Bundle?) {
        titleAndBack("跑员主页")
        setStatusBarDarkFont(false)
        topBar.backgroundResource(getColorEx(R.color.transparent))
            .titleColor(getColorEx(R.color.white))
            .leftTitleDrawable(R.mipmap.ic_bakc_white)

    }

    override fun getData() {

        // The arguments are unwrapped with !!, so opening this screen without arguments throws. A
        // missing "ID" key yields 0 from getInt.
        MyHttp.url("user_order/run")
            .params(ParamsFields.RUN_ID, arguments!!.getInt("ID"))
            .tag(this)
            .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                success {
                    it.JsonObj {
                        statusOK {
                            JsonObj("data") {
                                ivIcon.loadCircle(getString("portrait"))
                                val name = getString("name", "")
                                // When a name is present, the sex label follows three spaces after
                                // it. An empty or missing name shows the label alone. A sex value
                                // of 1 picks the first label, and every other value, including a
                                // missing field, picks the second.
                                tvUserInfo.text = if (name.isNotEmpty()) {
                                    name + "   " + (if (getInt("sex") == 1) "男" else "女")
                                } else (if (getInt("sex") == 1) "男" else "女")
                                tvTime.text = "签约时间： " + getString(JsonFields.TIME)
                                tvLiveness.text = getString(JsonFields.ACTIVE) + "%"
                                val order = getString(JsonFields.ORDER_COUNT)
                                tvFinishCount.apply {
                                    text = order + "笔"
                                    // Only the count substring is coloured orange, so for a count
                                    // of "12" the text is "12笔" with just "12" highlighted.
                                    setSpanTextColor(order, getColorEx(R.color.TextOrange))
                                }


                                // The same integer for each star level sets its progress bar and,
                                // with a percent sign added, the matching label, so a value of 40
                                // shows a bar at 40 and the text "40%".
                                pbProgress5.progress = getInt(JsonFields.FIVE_COUNT)
                                pbProgress4.progress = getInt(JsonFields.FOUR_COUNT)
                                pbProgress3.progress = getInt(JsonFields.THREE_COUNT)
                                pbProgress2.progress = getInt(JsonFields.TWO_COUNT)
                                pbProgress1.progress = getInt(JsonFields.ONE_COUNT)
                                tvProgress5.text = getInt(JsonFields.FIVE_COUNT).toString() + "%"
                                tvProgress4.text = getInt(JsonFields.FOUR_COUNT).toString() + "%"
                                tvProgress3.text = getInt(JsonFields.THREE_COUNT).toString() + "%"
                                tvProgress2.text = getInt(JsonFields.TWO_COUNT).toString() + "%"
                                tvProgress1.text = getInt(JsonFields.ONE_COUNT).toString() + "%"
                            }
                        }
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Restores the dark status-bar font that init switched off, so the screen returned to
        // keeps its expected style.
        setStatusBarDarkFont(true)

    }
}
