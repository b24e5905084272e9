package vc.xandroid.widget.adapter.loadmore

import vc.xandroid.core.adapter.base.loadmore.LoadMoreView
import vc.xiayu.xandroid.R

/**
 * The load-more footer of xandroid_load_more: a spinner while loading, a retry hint after a failure
 * and an end line when there is no more data.
 */
class SimpleLoadMoreView : LoadMoreView() {
    /**
     * Each id below names the part of xandroid_load_more shown for one state: loading, failed or
     * ended.
     */
    override fun getLayoutId() = R.layout.xandroid_load_more

    override fun getLoadingViewId() = R.id.xandroid_load_more_loading

    override fun getLoadFailViewId() = R.id.xandroid_load_more_fail

    override fun getLoadEndViewId() = R.id.xandroid_load_more_end
}
