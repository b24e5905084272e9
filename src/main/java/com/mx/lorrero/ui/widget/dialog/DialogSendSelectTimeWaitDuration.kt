/*
 * Shows a two-column picker of day options and per-day duration options loaded from the server.
 * The first show() call requests common/orderConfiguration, fills days and the parallel hours
 * lists, builds the picker and calls show() again, which then displays it. Confirming passes the
 * chosen day and its matching hour item to the listener given to onSelected. The heading set by
 * tipInfo is read when the picker's layout callback runs.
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

/**
 * 选择排队时长的Picker
 */
class DialogSendSelectTimeWaitDuration(private val frgm: XBaseFragment) {
    private var days: MutableList<ItemPicker> = mutableListOf()
    /**
     * hours[i] holds the duration options for days[i]; getData grows both lists together so the
     * indices stay aligned.
     */
    private val hours: MutableList<MutableList<ItemPicker>> = mutableListOf()
    /**
     * Must be set through onSelected before the user confirms, otherwise reading this lateinit
     * field throws.
     */
    private lateinit var onSelectListener: (ItemPicker, ItemPicker) -> Unit
    private var title = "选择排队时长"
    private lateinit var pvOptions: OptionsPickerView<ItemPicker>

    internal fun initCustomOptionPicker() {
        // options1 indexes days and the outer hours list, option2 the inner list of that day; the
        // third column is unused.
        pvOptions = OptionsPickerBuilder(frgm.activity, OnOptionsSelectListener { options1: Int, option2, options3, v ->
            onSelectListener.invoke(days[options1], hours[options1][option2])
        }).setLayoutRes(R.layout.dialog_send_select_buy_time) { v ->
            val tvSubmit = v.findViewById<TextView>(R.id.tvSubmit)
            val tvTip = v.findViewById<TextView>(R.id.tvTip)
            tvTip.text = title
            val ivClose = v.findViewById<AlphaButtonView>(R.id.ivClose)
            tvSubmit.setOnClickListener {
                // returnData reports the current wheel positions to the select listener above, so
                // the caller gets the selection before the dialog closes.
                pvOptions.returnData()
                pvOptions.dismiss()
            }
            ivClose.setOnClickListener {
                pvOptions.dismiss()
            }

        }
                .setOutSideCancelable(false)
                .build()
        // Linked lists: the second column shows hours[options1] for whichever day is selected.
        pvOptions.setPicker(days, hours)
    }

    fun show() {
        // The picker is only built once the options have been loaded
        if (this::pvOptions.isInitialized) {
            pvOptions.show()
        } else {
            getData()
        }
    }

    fun onSelected(listenr: (ItemPicker, ItemPicker) -> Unit): DialogSendSelectTimeWaitDuration {
        onSelectListener = listenr
        return this
    }

    private fun getData() {
        MyHttp.url("common/orderConfiguration").tag(frgm)
                .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).success {
                    JsonObj(it) {
                        statusOK {
                            JsonObj("data") {
                                JsonArr(JsonFields.DURATION) {
                                    JsonObj {
                                        // Each duration object adds exactly one day and, at
                                        // hours.add below, exactly one inner list.
                                        days.add(ItemPicker(getString(JsonFields.DAY)))
                                        val curHour = mutableListOf<ItemPicker>()
                                        JsonArr(JsonFields.HOUR) {
                                            JsonObj {
                                                curHour.add(ItemPicker(getString(JsonFields.DURATION), getString(JsonFields.TEXT)))
                                            }
                                        }
                                        hours.add(curHour)
                                    }
                                }

                            }
                            // Building sets pvOptions, so the following show() displays the picker
                            // instead of fetching again.
                            initCustomOptionPicker()
                            show()
                        }
                    }
                })
    }

    public fun tipInfo(title: String) {
        this.title = title
    }
}
