/*
 * Wraps a RecyclerView and its BaseQuickAdapter so a screen can fill a paged list: the caller adds
 * items with addData, then calls complete to publish them and settle the load-more footer. Both
 * constructors make data and the adapter's list the same object, so writes to data appear once the
 * adapter is notified. For a refresh, setNewData turns on isNewData, and added items wait in
 * newData until complete swaps them into data and resets the page to 1. Whether another page
 * exists comes from addCount, the number of items added since the last complete, unless
 * setCurrentSize has fixed the answer. The other methods configure the view or forward listeners
 * and load-more state to the adapter, and most return this for chaining.
 */
package vc.xandroid.core.utils

import android.support.annotation.ColorInt
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import vc.xandroid.core.XBaseApp
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.adapter.base.BaseQuickAdapter
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.exkt.colorEx
import vc.xandroid.core.widget.RecyclerViewDivider

/**
 * 列表视图Helper
 * 添加分页的数据 addData(List<T>)
 * 不需要分页 直接使用ListHelper<Data> 默认实现了对BaseQuickAdapter的data引用
 */

class ListHelper<T> {
    companion object {
        /**
         * Page size: a load that adds at least this many items is taken to mean another page
         * exists.
         */
        const val PER_COUNT = 15
    }


    /**
     * 新数据 new
     */
    private val newData: MutableList<T> by lazy {
        ArrayList<T>()
    }

    /**
     * 是否通过setCurrentSize手动指定了当前页的数据量
     */
    private var isCurrentSizeSet = false

    /**
     * 是否为刷新数据
     * 为true时添加的数据先存入newData 在complete时替换data
     */
    var isNewData = false

    /**
     * 是否还有下一页数据
     */
    private var hasMoreData: Boolean = false

    /**
     * Set only by the constructors; the default argument builds a new RecyclerView from the app
     * context, which is in no layout until the caller places it.
     */
    var listView: RecyclerView
        private set


    /**
     * The list the adapter shows; complete refills it in place (clear, then addAll) instead of
     * replacing it, so the adapter keeps the same reference.
     */
    var data: MutableList<T>
    /**
     * 默认当前page
     */
    private var currentPage: Int = 0

    /**
     * Stored so the adapter callbacks below read the current listener when a click happens;
     * calling onItemClickListener again replaces it.
     */
    private lateinit var itemListener: (view: View, position: Int, item: T) -> Unit
    private lateinit var itemLongListener: (view: View, position: Int, item: T) -> Boolean

    /**
     * Uses the adapter's own list as data and installs a vertical LinearLayoutManager, which
     * layoutManager or rowCount can replace later.
     */
    constructor(listView: RecyclerView = RecyclerView(XBaseApp.context), adapter: BaseQuickAdapter<T, BaseViewHolder>) {
        this.listView = listView
        this.listView.adapter = adapter
        this.data = adapter.data
        this.listView.layoutManager = LinearLayoutManager(this.listView.context)
        adapter.openLoadAnimation()
    }

    //使用传入的data作为adapter的数据
    constructor(listView: RecyclerView = RecyclerView(XBaseApp.context), adapter: BaseQuickAdapter<T, BaseViewHolder>, data: MutableList<T>) {
        this.listView = listView
        this.data = data
        // Handing data to the adapter first makes the caller's list the one the adapter shows, so
        // later writes go straight into it.
        adapter.setNewData(data)
        this.listView.adapter = adapter
        this.listView.layoutManager = LinearLayoutManager(this.listView.context)
        adapter.openLoadAnimation()
    }

    /**
     * addData addData
     *
     * @param t T
     */
    fun addData(t: T): ListHelper<T> {
        // Only stores the item; nothing is shown until complete or notifyItem tells the adapter.
        // During a refresh it goes to newData, so the old list stays on screen.
        if (isNewData) {
            newData.add(t)
        } else {
            data.add(t)
        }
        // Counts toward the has-more decision in judgeHasMoreData; complete resets it.
        addCount += 1
        return this
    }

    /**
     * addDataNotify
     *
     * @param t T
     */
    fun addDataNotify(t: T) {
        // Goes through the adapter's own addData and bypasses newData and addCount, so it does not
        // affect the paging decision.
        this.adapter.addData(t)
    }

    /**
     * 添加分页的data
     */
    fun addData(t: List<T>) {
        if (isNewData) {
            newData.addAll(t)
        } else {
            data.addAll(t)
        }
        // Counts the whole batch: adding 15 items here after a complete makes judgeHasMoreData
        // return true.
        addCount += t.size
    }

    fun addDataNotify(t: List<T>) {
        this.adapter.addData(t)
    }

    /**
     * notifyItem
     *
     * @param position Int
     */
    fun notifyItem(position: Int) {
        this.listView.adapter?.notifyItemChanged(position)
    }

    /**
     * 获取data的size
     */
    fun size() = adapter.data.size

    /**
     * 清空data中的内容
     */
    fun clear() {
        // Empties the shared list without notifying the adapter and without touching newData or
        // addCount.
        adapter.data.clear()
    }

    /**
     * 结束本次加载 没有更多数据时 滑到底下 展示的 没有更多数据了
     */
    fun complete(isGoneLoadMore: Boolean = false) {
        // Refresh path: data is emptied and refilled from newData in place, then rebound with
        // setNewData, and the list jumps to the top only when the new page has items.
        if (isNewData) {
            isNewData = false
            currentPage = 1
            data.clear()
            data.addAll(newData)
            newData.clear()
            this.adapter.setNewData(data)
            if (data.size > 0) {
                this.listView.scrollToPosition(0)
            }
        } else {
            this.adapter.notifyDataSetChanged()
        }
        // Example: a load that added 15 items ends with loadMoreComplete so the next page can be
        // requested; one that added 9 calls loadMoreEnd, passing isGoneLoadMore on to the adapter.
        if (judgeHasMoreData()) {
            loadMoreComplete()
        } else {
            adapter.loadMoreEnd(isGoneLoadMore)
        }
        // Reset after the decision, so the next page counts from zero.
        addCount = 0
    }

    /**
     * 设置嵌套滑动
     */
    fun isNestedScrollingEnabled(enabled: Boolean): ListHelper<T> {
        this.listView.isNestedScrollingEnabled = enabled
        return this
    }

    fun layoutManager(layoutManager: RecyclerView.LayoutManager): ListHelper<T> {
        this.listView.layoutManager = layoutManager
        return this
    }

    fun rowCount(count: Int): ListHelper<T> {
        // Replaces the current layout manager with a grid of count columns, built on the app
        // context rather than the list's own context.
        this.listView.layoutManager = GridLayoutManager(XBaseApp.context, count)
        return this
    }

    fun emptyView(@LayoutRes layoutResId: Int): ListHelper<T> {
        adapter.setEmptyView(layoutResId, listView)
        return this
    }

    var adapter: BaseQuickAdapter<T, BaseViewHolder>
        get() {
            // The generic part of this cast is unchecked; an adapter of another class placed on
            // listView makes this throw ClassCastException.
            return this.listView.adapter as BaseQuickAdapter<T, BaseViewHolder>
        }
        set(value) {
            // The new adapter is bound to the existing data list, so items already added carry
            // over.
            value.setNewData(data)
            this.listView.adapter = value
            value.openLoadAnimation()
        }


    fun onItemClickListener(listener: (view: View, position: Int, item: T) -> Unit): ListHelper<T> {
        this.itemListener = listener
        // item is looked up by the adapter's position, so it is whatever the adapter holds at that
        // index when clicked.
        adapter.setOnItemClickListener { adapter, view, position ->
            itemListener.invoke(view, position, adapter.getItem(position) as T)
        }
        return this
    }

    fun onItemLongClickListener(listener: (view: View, position: Int, item: T) -> Boolean): ListHelper<T> {
        this.itemLongListener = listener
        adapter.setOnItemLongClickListener { adapter, view, position ->
            itemLongListener.invoke(view, position, adapter.getItem(position) as T)

        }
        return this
    }

    private lateinit var itemChildListener: (view: View, position: Int, item: T) -> Unit
    fun onItemChildClickListener(listener: (view: View, position: Int, item: T) -> Unit) {
        this.itemChildListener = listener
        adapter.setOnItemChildClickListener { adapter, view, position ->
            itemChildListener.invoke(view, position, adapter.getItem(position) as T)
        }
    }

    /**
     * 添加分割线 height width 以pt为单位 为0时不设置
     */
    fun divider(@ColorInt color: Int = -1, height: Int = 0, width: Int = 0): ListHelper<T> {
        // Height and width are given in pt and converted to px; a 0 keeps the builder's default,
        // and a color of -1 or 0 keeps the default color.
        val builder = RecyclerViewDivider.builder()
        if (height != 0) {
            builder.height(ScreenAutoHelper.getInstance().pt2px(height).toInt())
        }
        if (width != 0) {
            builder.width(ScreenAutoHelper.getInstance().pt2px(width).toInt())
        }
        if (color != -1 && color != 0) {
            builder.color(color.colorEx)
        }
        this.listView.addItemDecoration(builder.build())
        return this
    }


    // 自动加载更多
    fun loadMoreEnable(isLoadMore: Boolean): ListHelper<T> {
        adapter.setEnableLoadMore(isLoadMore)
        return this
    }

    private lateinit var loadMoreListener: () -> Unit
    fun loadMoreListener(listener: () -> Unit): ListHelper<T> {
        // Registering a listener also turns load-more on, and the adapter is given listView to
        // watch for the trigger.
        adapter.setEnableLoadMore(true)
        this.loadMoreListener = listener
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                this@ListHelper.loadMoreListener.invoke()
            }
        }, listView)
        return this
    }

    fun loadMoreComplete(): ListHelper<T> {
        adapter.loadMoreComplete()
        return this
    }

    fun loadMoreFail(): ListHelper<T> {
        adapter.loadMoreFail()
        return this
    }

    fun loadMoreEnd(): ListHelper<T> {
        adapter.loadMoreEnd()
        return this
    }


    /**
     * 数据总数
     */
    private var totalCount: Int = 0


    /**
     * Starts a refresh: items added after this go to newData, and currentPage stays 0 until
     * complete sets it to 1.
     */
    fun setNewData(): ListHelper<T> {
        isNewData = true
        currentPage = 0
        return this
    }

    /**
     * With no argument, this returns the page to request next. An empty list always asks for page
     * 1. Otherwise currentPage goes up by one on every call, so
     * the page must be requested only once per load.
     */
    fun currentPage(page: Int = -1): Int {
        // Example: after a refresh completes with 15 items, currentPage is 1 and this returns 2;
        // currentPage(5) just sets and returns 5. Passing -1 explicitly acts like no argument.
        if (page == -1) {
            if (size() == 0) {
                currentPage = 1
                return 1
            } else {
                currentPage += 1
                return currentPage
            }
        } else {
            currentPage = page
            return currentPage
        }
    }

    fun prevPage(): Int {
        // Steps currentPage back by one with no lower bound, so repeated calls can reach 0 or
        // below.
        currentPage -= 1
        return currentPage
    }

    fun totalCount(count: Int): ListHelper<T> {
        this.totalCount = count
        return this
    }

    /**
     * 根据当前页的数据量判断是否有下一页 小于PER_COUNT 是最后一页
     * 接口无法判断的 用这个方法去判断是否有下一页数据
     */
    fun setCurrentSize(size: Int) {
        // Marks paging as decided by the caller. isCurrentSizeSet is never reset, so addCount is
        // ignored from here on for the life of this helper.
        hasMoreData = size >= PER_COUNT
        isCurrentSizeSet = true
    }

    /**
     * 在当前结束loadmore之前 判断是否有下一页数据
     */
    private var addCount = 0
    /**
     * Example without setCurrentSize: 15 items added since the last complete gives true, 14 gives
     * false. After setCurrentSize, the stored answer is returned unchanged.
     */
    fun judgeHasMoreData(): Boolean {
        hasMoreData = if (isCurrentSizeSet) {
            hasMoreData
        } else {
            addCount >= PER_COUNT
        }
        return hasMoreData
    }

    fun hasMoreData(): Boolean {
        return hasMoreData
    }


    fun remove(position: Int) {
        adapter.remove(position)
    }

    /**
     * Reads the adapter's list, so items waiting in newData during a refresh do not count.
     */
    fun isEmpty() = size() == 0


    var frgmt: XBaseFragment? = null
    fun emptyLoadListener(frgmt: XBaseFragment): ListHelper<T> {
        this.frgmt = frgmt
        return this
    }
}
