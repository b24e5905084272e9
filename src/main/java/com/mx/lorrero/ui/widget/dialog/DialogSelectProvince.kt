/*
 * Loads a province, city and area hierarchy from the province.json asset and shows it in a
 * three-level linked picker, then reports the chosen names to a caller-supplied callback. Parsing
 * and building the picker happen once, on the first show(), and later calls reuse the same picker
 * and lists. onSelected must be called before the user confirms, because the picker's select
 * callback reads the lateinit listener.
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
import vc.xandroid.core.exkt.fileAsString
import vc.xandroid.core.exkt.getColorEx

//级联选择器
class DialogSelectProvince(val context: Context) {
    private lateinit var pvOptions: OptionsPickerView<String> //三级联动效果

    /**
     * These three lists run in parallel by index: cityItems[i] holds the cities of province i, and
     * areaItems[i][j] holds the areas of city j in province i.
     */
    private var provinceItems = mutableListOf<String>()
    private val cityItems = mutableListOf<MutableList<String>>()
    private val areaItems = mutableListOf<MutableList<MutableList<String>>>()
    private lateinit var onSelectListener: (prov: String, city: String, area: String) -> Unit

    /**
     * Each province object needs a "name" and a "city" array, and each city needs a "name" and an
     * "area" array of strings. An element of any other type fails its cast and throws. Calling
     * this twice would append duplicates, which the guard in show() prevents.
     */
    private fun parseData() {
        val json = context.assets.fileAsString("province.json")
        val provArr = JSONArray.parseArray(json)
        provArr.forEach {
            val prov = it as JSONObject
            provinceItems.add(prov.getString("name"))
            val marea = mutableListOf<MutableList<String>>()
            val mcity = mutableListOf<String>()
            prov.getJSONArray("city").forEach { city ->
                city as JSONObject
                mcity.add(city.getString("name"))
                val marea1 = mutableListOf<String>()
                city.getJSONArray("area").forEach { area ->
                    area as String
                    marea1.add(area)
                }
                marea.add(marea1)
            }
            cityItems.add(mcity)
            areaItems.add(marea)
        }
    }

    fun show() {
        if (!this::pvOptions.isInitialized) {
            parseData()
            // The three option indexes select into the parallel lists. For example, options (1, 0,
            // 2) give provinceItems[1], cityItems[1][0] and areaItems[1][0][2].
            pvOptions = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, option2, options3, v ->
                onSelectListener.invoke(provinceItems[options1], cityItems[options1][option2], areaItems[options1][option2][options3])
            })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2.6f)
                .setCancelColor(getColorEx(R.color.textGray))
                .setSubmitColor(getColorEx(R.color.TextOrange))
                .setItemVisibleCount(9)
                .build<String>()
            pvOptions.setPicker(provinceItems, cityItems, areaItems)
        }
        pvOptions.show()
    }


    /**
     * Returns this so that a call to show() can be chained after it.
     */
    fun onSelected(listenr: (prov: String, city: String, area: String) -> Unit): DialogSelectProvince {
        onSelectListener = listenr

        return this
    }
}
