/*
 * Base adapter that fixes the view holder type to BaseViewHolder and swaps in SimpleLoadMoreView
 * as the default load-more view; each constructor only forwards its layout and data to the parent.
 */
package vc.xandroid.widget.adapter

import vc.xandroid.core.adapter.base.BaseQuickAdapter
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.adapter.base.loadmore.LoadMoreView
import vc.xandroid.widget.adapter.loadmore.SimpleLoadMoreView

abstract class XBaseAdapter<T>  : BaseQuickAdapter<T, BaseViewHolder> {
    constructor(layoutResId: Int, data: List<T?>?) : super(layoutResId,data)

    constructor(data: List<T?>?) : super(data)

    constructor(layoutResId: Int) : super(layoutResId)

    override fun getDefaultLoadMoreView(): LoadMoreView {
        return SimpleLoadMoreView()
    }

}
