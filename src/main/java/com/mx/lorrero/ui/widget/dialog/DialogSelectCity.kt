/*
 * Shows a two-level province and city picker built from the city.json asset and reports the
 * confirmed pair. The asset is parsed and the picker built only on the first show; later calls
 * reuse both. provinceItems and cityItems are parallel, so the city list at index i belongs to
 * province i. onSelected must be called before a choice is confirmed.
 */
package com.mx.lorrero.ui.widget.dialog

import android.content.Context
import android.graphics.Color
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.mx.lorrero.R
import com.mx.lorrero.entity.ItemPicker
import vc.xandroid.core.exkt.fileAsString
import vc.xandroid.core.exkt.getColorEx

class DialogSelectCity(val context: Context) {
    private lateinit var onSelectListener: (ItemPicker, ItemPicker) -> Unit
    private var provinceItems = mutableListOf<ItemPicker>()
    private val cityItems = mutableListOf<MutableList<ItemPicker>>()
    private lateinit var pvOptions: OptionsPickerView<ItemPicker>

    /**
     * Expects an array of objects with "name" and a "city" array of objects with "region_id" and
     * "name"; provinces get no id. It appends, so it must run only once, which the guard in show
     * ensures.
     */
    private fun parseData() {
        val jsonArray = JSONArray.parseArray(context.assets.fileAsString("city.json"))
        for (province in jsonArray) {
            province as JSONObject
            val name = province.getString("name")
            provinceItems.add(ItemPicker(name = name))
            val city = province.getJSONArray("city")
            val city_item = mutableListOf<ItemPicker>()
            for (ct in city) {
                ct as JSONObject
                val cityId = ct.getString("region_id")
                val name = ct.getString("name")
                city_item.add(ItemPicker(id = cityId, name = name))
            }
            cityItems.add(city_item)
        }
    }

    fun show() {
        if (!::pvOptions.isInitialized) {
            parseData()
            // options1 indexes both lists and option2 the city within that province, e.g. (2, 0)
            // gives the third province and its first city; the third index and view are ignored.
            pvOptions = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, option2, options3, v ->
                onSelectListener.invoke(provinceItems[options1], cityItems[options1][option2])
            }).setTitleText("城市选择")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                    .setContentTextSize(20)
                    .setCancelColor(getColorEx(R.color.textGray))
                    .setSubmitColor(getColorEx(R.color.TextOrange))
                    .setLineSpacingMultiplier(1.6f)
                    .build()
            // Passing null as the third level leaves the picker with two columns.
            pvOptions.setPicker(provinceItems, cityItems, null)
        }
        pvOptions.show()
    }

    /**
     * Returns this so it can be chained with show.
     */
    fun onSelected(listenr: (ItemPicker, ItemPicker) -> Unit): DialogSelectCity {
        onSelectListener = listenr
        return this
    }
}
