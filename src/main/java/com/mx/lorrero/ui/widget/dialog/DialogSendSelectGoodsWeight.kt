/*
 * Shows a wheel picker of goods weight options loaded from the "common/orderConfiguration"
 * endpoint. A caller registers a handler with onSelected, then calls show. The first show fetches
 * the options through getData, which fills the shared data list, builds the picker once and then
 * displays it; later shows reuse the loaded list. Confirming a row passes the ItemPicker at that
 * index to the handler, so onSelected must be called before the user confirms.
 */
package com.mx.lorrero.ui.widget.dialog

import android.graphics.Color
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
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.utils.JsonObj

class DialogSendSelectGoodsWeight(private val frgm: XBaseFragment) {

    private lateinit var pvOptions: OptionsPickerView<ItemPicker>
    private var data = mutableListOf<ItemPicker>()


    fun initCustomOptionPicker() {

        // This guard keeps the picker built only once, even if getData runs again.
        if (!::pvOptions.isInitialized) {

            pvOptions =
                OptionsPickerBuilder(frgm.context, OnOptionsSelectListener { options1, option2, options3, v ->
                    onSelectListener(data[options1])
                })
                    .setTitleText("选择物品规格")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                    .setContentTextSize(20)
                    .setCancelColor(getColorEx(R.color.textGray))
                    .setSubmitColor(getColorEx(R.color.TextOrange))
                    .setItemVisibleCount(9)
                    .build()

            // Only the first wheel is used; the other two levels are null.
            pvOptions.setNPicker(data, null, null);
        }
    }

    private lateinit var onSelectListener: (ItemPicker) -> Unit

    /**
     * Returns this so the handler can be chained before show.
     */
    fun onSelected(listenr: (ItemPicker) -> Unit): DialogSendSelectGoodsWeight {
        onSelectListener = listenr
        return this
    }

    fun show() {
        // If a fetch adds no rows, data stays empty, so the next show fetches again.
        if (data.isEmpty()) {
            getData {
                pvOptions.show()
            }
        } else {
            pvOptions.show()
        }
    }

    fun getData(result: (List<ItemPicker>) -> Unit) {
        MyHttp
            .url("common/orderConfiguration")
            .tag(frgm)
            .execute(
                MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).success {
                    it.JsonObj {
                        statusOK {
                            JsonObj("data") {
                                JsonArr(JsonFields.CHOOSE_WEIGHT) {
                                    JsonObj {
                                        // Rows are appended to data, not replaced, so each further
                                        // getData call adds the same options again.
                                        data.add(ItemPicker(getString(JsonFields.WEIGHT), getString("title")))
                                    }
                                }
                            }
                            // The picker is built after the rows are parsed, and only inside the
                            // statusOK block, so show opens it only once that block has run.
                            initCustomOptionPicker()
                            result(data)
                        }
                    }
                }
            )
    }
}
