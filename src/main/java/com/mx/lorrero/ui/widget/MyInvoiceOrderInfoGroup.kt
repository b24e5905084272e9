/*
 * Builds a vertical list of order rows from the ORDER_LIST array of a JsonWrapper, each showing
 * ORDER_SN and CREATE_TIME. Only the first three rows stay visible. When there are more, a single
 * toggle button is appended after the last row. The isShowMore flag, shared between setData and
 * the button's click handler, records which way the next click will go.
 */
package com.mx.lorrero.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import vc.xandroid.core.exkt.gone
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.visible
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.widget.text.AlphaButtonView

class MyInvoiceOrderInfoGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val inflater by lazy { LayoutInflater.from(context) }
    private var isShowMore = true

    init {
        orientation = VERTICAL
    }

    fun setData(arr: JsonWrapper) {
        removeAllViews()
        // Reset so a freshly built button always starts by expanding.
        isShowMore = true

        arr.JsonArr(JsonFields.ORDER_LIST){
            JsonObj {
                inflater.inflate(R.layout.custom_invoice_order_info, this@MyInvoiceOrderInfoGroup, false).let {
                    it.findViewById<TextView>(R.id.tvOrderNo).text = getString(JsonFields.ORDER_SN)
                    it.findViewById<TextView>(R.id.tvTime).text = getString(JsonFields.CREATE_TIME)

                    addViewInLayout(it, -1, it.layoutParams)

                    // Rows at index 3 and above are passed to gone(). The button is added only at
                    // the last index, so it exists only when the array has at least four rows.
                    if (this@JsonArr.index > 2) {
                        it.gone()
                        if (this@JsonArr.index == this@JsonArr.size() - 1) {

                            inflater.inflate(R.layout.inflate_invoice_order_more_btn, this@MyInvoiceOrderInfoGroup, false).let { moreBtn ->
                                (moreBtn as AlphaButtonView).apply {
                                    // childCount counts the rows plus the button, which is the
                                    // final child.
                                    onClick {
                                        if (isShowMore) {
                                            // Expanding passes every child, the button included,
                                            // to visible().
                                            for (i in 0 until childCount) {
                                                visible(getChildAt(i))
                                            }
                                            text = "隐藏更多  >   "

                                        } else {
                                            // Collapsing walks i from childCount down to 5 and
                                            // targets child i - 2. With 6 rows plus the button,
                                            // that is 7 children, so rows 5, 4 and 3 are passed to
                                            // gone() and the button at 6 is untouched.
                                            for(i in childCount downTo 5) {
                                                gone(getChildAt(i - 2))
                                            }

                                            text = "查看更多  >   "
                                        }
                                        isShowMore = !isShowMore

                                    }
                                }


                                // The button reuses the last row's layout params.
                                addViewInLayout(moreBtn, -1, it.layoutParams)
                            }
                        }
                    }
                }
            }
        }
    }

}
