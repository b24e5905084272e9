/*
 * Shows a document page whose views are built in code rather than inflated. A white vertical
 * LinearLayout holds a TopBar with the topBar id, which lets BaseFrgmt's title lookup find it,
 * above a web view filling the rest. Both TITLE and CONTENT arguments must be present, or the !!
 * throws.
 */
package com.mx.lorrero.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.mx.lorrero.R
import com.mx.lorrero.ui.widget.MyWebView
import com.mx.lorrero.ui.widget.topbar.TopBar

/**
 * Shows one document (arguments TITLE, and CONTENT in HTML) under a top bar; its views are built
 * in code.
 */
class DocFrgmt : BaseFrgmt() {

    /**
     * Returns 0 because onCreateView builds the whole layout itself.
     */
    override fun layoutId() = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val page = LinearLayout(requireActivity())
        page.orientation = LinearLayout.VERTICAL
        page.setBackgroundColor(Color.WHITE)
        page.addView(TopBar(requireActivity()).apply { id = R.id.topBar })
        // A height of 0 with weight 1 makes the web view take all the space below the bar.
        page.addView(MyWebView(requireActivity()).apply { loadData(arguments!!.getString("CONTENT")!!) },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return page
    }

    override fun init(bundle: Bundle?) {
        titleAndBack(arguments!!.getString("TITLE")!!)
    }
}
