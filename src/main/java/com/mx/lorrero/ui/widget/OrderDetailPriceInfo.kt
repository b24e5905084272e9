/*
 * Fills an order's price panel. setTopInfo writes the price headline, rebuilds the price detail
 * rows and shows the mileage line. setBottomInfo sets the remark. Both return this so the calls
 * can be chained.
 */
package com.mx.lorrero.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.mx.lorrero.R
import vc.xandroid.core.exkt.visibleBy
import vc.xandroid.core.widget.SpanTextView

class OrderDetailPriceInfo @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {

    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    init {
        orientation = LinearLayout.VERTICAL
        inflater.inflate(R.layout.custom_order_detail_price_info, this, true)
    }

    fun setTopInfo(price: MutableMap<String, String>, priceDetail: MutableMap<String, String>, mileage: String): OrderDetailPriceInfo {
        // Each entry overwrites tvPrice, so only the last entry stays visible. For example, key
        // "Total" with value "12.50" shows "Total12.50元" with "12.50" in bold. A value of "0.00"
        // hides the line, and an empty map leaves it unchanged.
        for (item in price.entries) {
            findViewById<SpanTextView>(R.id.tvPrice).text = item.key + item.value + "元"
            findViewById<SpanTextView>(R.id.tvPrice).setSpanTextBold(item.value)
            findViewById<SpanTextView>(R.id.tvPrice).visibleBy { !item.value.equals("0.00") }
        }

        // Removing old rows first keeps repeated calls from stacking duplicate detail lines.
        findViewById<LinearLayout>(R.id.layoutPriceDetail).removeAllViews()
        priceDetail.let {
            for (item in it.entries) {
                // Inflated without attaching so the row gets layout params, then appended
                // explicitly at the end (index -1).
                val priceItem = inflater.inflate(R.layout.custom_order_detail_price_info_item, this, false)
                priceItem?.findViewById<TextView>(R.id.tvLeftText)?.text = item.key
                priceItem?.findViewById<TextView>(R.id.tvRightText)?.text = item.value

                findViewById<LinearLayout>(R.id.layoutPriceDetail).addView(priceItem, -1, priceItem.layoutParams)
            }
        }

        // "-1" means there is no mileage. In that case the view's visibility is left as it was.
        // For example, "3.2" shows "订单里程：约3.2千米".
        if (!mileage.equals("-1")) {
            findViewById<TextView>(R.id.tvMileage).text = "订单里程：约${mileage}千米"
            findViewById<TextView>(R.id.tvMileage).visibleBy { true }
        }
        return this
    }

    fun setBottomInfo(data: String): OrderDetailPriceInfo {
        findViewById<TextView>(R.id.tvRemark).text = data
        return this
    }

}
