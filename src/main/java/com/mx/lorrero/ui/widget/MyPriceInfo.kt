/*
 * Fills a vertical list with one row per LIST entry, showing EXPLAIN on the left and a price text
 * on the right. The top-level TYPE decides how that text is built for every row, and the PRICE
 * substring is then coloured.
 */
package com.mx.lorrero.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.core.widget.SpanTextView

class MyPriceInfo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    private val inflater by lazy { LayoutInflater.from(context) }

    init {
        orientation = VERTICAL
    }

    fun setData( data: JsonWrapper) {
        removeAllViews()
        val type = data.getInt(JsonFields.TYPE)
        data.JsonArr(JsonFields.LIST) {
            JsonObj {
                inflater.inflate(R.layout.item_my_price_info, this@MyPriceInfo, false).let {
                    it.findViewById<TextView>(R.id.tvLeftText).text = getString(JsonFields.EXPLAIN)
                    // For type 5, PRICE replaces the "?#" placeholder inside PRICE_EXPLAIN, so
                    // "about ?# total" with PRICE "30" gives "about 30 total". Otherwise PRICE is
                    // simply prefixed.
                    if (type == 5) {
                        it.findViewById<SpanTextView>(R.id.tvRightText)
                                .text = getString(JsonFields.PRICE_EXPLAIN).replace("?#", getString(JsonFields.PRICE))
                    } else {
                        it.findViewById<SpanTextView>(R.id.tvRightText)
                                .text = getString(JsonFields.PRICE) + getString(JsonFields.PRICE_EXPLAIN)
                    }

                    // Runs after the text is set, so the PRICE occurrence can be found and
                    // coloured TextOrange.
                    it.findViewById<SpanTextView>(R.id.tvRightText)
                            .setSpanTextColor(getString(JsonFields.PRICE), getColorEx(R.color.TextOrange))



                    addViewInLayout(it, -1, it.layoutParams)
                }
            }
        }
    }
}
