/*
 * Shows a list of strings in a three-column grid inside a vertical layout inflated at
 * construction. The grid is managed by a lazily created ListHelper that uses MyAdapter.
 */
package com.mx.lorrero.ui.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.mx.lorrero.R
import vc.xandroid.core.utils.ListHelper

class OrderDetailPictureInfo @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {

    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    /**
     * Created lazily so that findViewById runs after init has inflated the layout holding rvList.
     */
    private val listHelper: ListHelper<String> by lazy {
        ListHelper<String>(findViewById<RecyclerView>(R.id.rvList), MyAdapter())
    }

    init {
        orientation = LinearLayout.VERTICAL
        inflater.inflate(R.layout.custom_order_detail_picture_info, this, true)
    }

    fun setData(list: List<String>) {
        // Clears old items before configuring and adding the new list, so an empty list leaves the
        // grid empty.
        listHelper.clear()
        listHelper.rowCount(3).divider(height = 10, width = 10).addDataNotify(list)
    }
}
