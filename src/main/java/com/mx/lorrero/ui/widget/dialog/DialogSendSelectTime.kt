/*
 * Loads order timing options from the "common/orderConfiguration" endpoint and shows them in a
 * three-level linked picker of day, hour and minute. The first show() call runs getData(), which
 * fills the days, hours and minutes lists, builds the picker and then calls show() again. Later
 * calls reuse the built picker. onSelected must be set before a choice is confirmed, because the
 * picker callback invokes that lateinit listener. tipInfo takes effect only if called before the
 * first show(), since the title is read when the layout is inflated and value is read while
 * parsing.
 */
package com.mx.lorrero.ui.widget.dialog

import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.entity.ItemPicker
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.widget.text.AlphaButtonView

class DialogSendSelectTime(private val frgm: XBaseFragment) {

    private lateinit var onSelectListener: (String, String, String, String) -> Unit
    private lateinit var pvOptions: OptionsPickerView<ItemPicker>
    private var days = mutableListOf<ItemPicker>()
    private val hours = mutableListOf<MutableList<ItemPicker>>()
    /**
     * hours[d] holds the hours for day d, and minutes[d][h] holds the minutes for hour h of day d,
     * so all three lists must stay index-aligned with days.
     */
    private val minutes = mutableListOf<MutableList<MutableList<ItemPicker>>>()
    private var title: String = "选择购买时间"
    private var value: String = "立即购买"

    fun tipInfo(
        title: String = "选择购买时间",
        value: String = "立即购买"
    ) {
        this.title = title
        this.value = value
    }

    /**
     *自定义布局
     */
    private fun initCustomOptionPicker() {
        // The selected positions index back into the nested lists, so the caller receives the day
        // name, hour name, minute name and the day's id.
        pvOptions = OptionsPickerBuilder(frgm.activity,
            OnOptionsSelectListener { options1, option2, options3, _ ->
                onSelectListener.invoke(
                    days[options1].name,
                    hours[options1][option2].name,
                    minutes[options1][option2][options3].name,
                    days[options1].id
                )
            })
            .setLayoutRes(
                R.layout.dialog_send_select_buy_time
            ) { v ->
                val tvSubmit = v.findViewById<TextView>(R.id.tv_finish)
                val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
                tvTitle.text = title
                val ivCancel = v.findViewById<AlphaButtonView>(R.id.abv_cancel)
                // returnData makes the picker fire the OnOptionsSelectListener above with the
                // current positions, so it runs before dismiss.
                tvSubmit.setOnClickListener { //返回的分别是三个级别的选中位置
                    pvOptions.returnData()
                    pvOptions.dismiss()
                }
                ivCancel.setOnClickListener { pvOptions.dismiss() }
            }
            .setOutSideCancelable(false)
            .build<ItemPicker>()
        // Passing nested lists links the columns, so each column's entries depend on the selection
        // in the columns before it.
        pvOptions.setPicker(days, hours, minutes)
    }

    fun show() {
        // The picker is built only after data arrives, so an uninitialized picker means nothing
        // has been loaded yet.
        if (this::pvOptions.isInitialized) {
            pvOptions.show()
        } else {
            getData()
        }
    }

    fun onSelected(listenr: (String, String, String, String) -> Unit): DialogSendSelectTime {
        onSelectListener = listenr
        return this
    }

    private fun getData() {
        val request = MyHttp.url("common/orderConfiguration")
            .tag(frgm)
        val callback = MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true)
        callback.success {
            it.JsonObj {
                statusOK {
                    JsonObj("data") {
                        // 首项为立即购买
                        if (value != "") {
                            days.add(ItemPicker(""))
                            hours.add(mutableListOf(ItemPicker(value)))
                            minutes.add(mutableListOf(mutableListOf(ItemPicker(""))))
                        }
                        JsonArr(JsonFields.START_TIME) {
                            JsonObj {
                                days.add(
                                    ItemPicker(
                                        getString(JsonFields.TIME),
                                        getString(JsonFields.DAY)
                                    )
                                )

                                // Every hour of a day gets its own list built from the same
                                // day-level MINUTE array. For example, hours ["09","10"] with
                                // minutes ["00","30"] give minutes[d] = [["00","30"],["00","30"]].
                                val minuteListList = mutableListOf<MutableList<ItemPicker>>()
                                val hoursList = mutableListOf<ItemPicker>()
                                JsonArr(JsonFields.HOUR) {
                                    jsonString { hour ->
                                        hoursList.add(ItemPicker(hour))
                                        val minuteList = mutableListOf<ItemPicker>()
                                        this@JsonObj.JsonArr(JsonFields.MINUTE) {
                                            jsonString { minute ->
                                                minuteList.add(ItemPicker(minute))
                                            }
                                        }
                                        minuteListList.add(minuteList)
                                    }
                                }
                                hours.add(hoursList)
                                minutes.add(minuteListList)
                            }
                        }
                    }
                    // The picker is built and shown only when the status check passes, so
                    // otherwise it stays unbuilt and the next show() requests again.
                    initCustomOptionPicker()
                    show()
                }
            }
        }
        request.execute(callback)
    }

}
