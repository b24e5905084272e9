package com.mx.lorrero.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import vc.xandroid.core.exkt.value
import vc.xandroid.core.widget.SpanTextView

class PriceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SpanTextView(context, attrs) {

    @SuppressLint("SetTextI18n")
    private var isShowUnit: Boolean = false

    fun text(price: String, isShowUnit: Boolean = false): PriceView {
        if (isShowUnit) {
            // Set on every call, so unitSize resizes the first character only while it is the
            // currency symbol.
            this.isShowUnit = isShowUnit
            // A leading minus sign is kept ahead of the currency symbol, so "-12.5" shows as
            // "-￥12.5" rather than "￥-12.5".
            text = if (price.startsWith("-"))
                "-￥${price.substring(1)}"
            else
                "￥${price}"
        } else {
            this.isShowUnit = false
            text = price
        }
        return this
    }

    fun boldText(boldText: String = ""): PriceView {
        if (boldText.isEmpty())
            // With no argument, the whole current text is made bold.
            setSpanTextBold(value())
        else
            setSpanTextBold(boldText)
        return this
    }

    // The currency symbol is the first character of the text
    fun unitSize(unitSize: Float): PriceView {
        if (isShowUnit)
            setSpanTextSize(0, 1, unitSize)
        return this
    }
}
