package com.mx.lorrero.ui

import android.support.v7.widget.RecyclerView
import com.mx.lorrero.R
import vc.xandroid.core.adapter.base.BaseQuickAdapter
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.utils.ListHelper

/**
 * A page around a list: the layout's rvList shows getAdapter(). Subclasses wire refresh and
 * load-more to getData().
 */
abstract class BaseListFrgmt<T> : BaseFrgmt() {

    abstract fun getAdapter(): BaseQuickAdapter<T, BaseViewHolder>

    /**
     * Built on first use, so a subclass may prepare what getAdapter() needs in init.
     */
    val listHelper: ListHelper<T> by lazy {
        // The first read must come after the view is created, since requireView() throws before
        // then. The !! throws when the layout has no rvList.
        ListHelper(requireView().findViewById<RecyclerView>(R.id.rvList)!!, getAdapter())
    }
        /**
         * The JvmName gives Java listHelper(), so it does not clash with getListHelper() below.
         */
        @JvmName("listHelper") get

    fun getListHelper() = listHelper
}
