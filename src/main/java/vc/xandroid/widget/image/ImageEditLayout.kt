/*
 * Frame layout that hosts a RecyclerView grid of image paths plus an "add" placeholder item, with
 * callbacks for adding, deleting and tapping images. rowCount must be called first, because it
 * creates the listHelper that addData, hasAddIcon and the click handler all use. The "add" string
 * is the placeholder everywhere. It is dropped once the item count reaches maxCount and restored
 * after a delete.
 */
package vc.xandroid.widget.image

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.FrameLayout
import vc.xandroid.core.utils.ListHelper
import vc.xandroid.widget.adapter.XImageEditAdapter
import vc.xiayu.xandroid.R

/**
 * 图片编辑布局，有删除和添加功能
 */
class ImageEditLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    /**
     * Must be set before the first delete click, because the click handler calls it without an
     * initialization check; the same holds for itemAddListener on an add click.
     */
    private lateinit var itemDeleteListener: (Int, String) -> Unit
    private lateinit var itemAddListener: () -> Unit

    /**
     * 单项图片点击事件监听器
     */
    private lateinit var itemImageListener: (Int, String) -> Unit
    private lateinit var listHelper: ListHelper<String>//列表控制器

    /**
     * 列数
     */
    private var rowCount: Int = 0

    private var maxCount: Int = 1000//最大数量

    private var deleteIcon: Int = 0//删除图标


    /**
     * 初始化
     */
    private fun initView() {
        // Only the first call builds the list. Later rowCount calls just overwrite the fields, and
        // the adapter and grid keep the first column count and delete icon.
        if (::listHelper.isInitialized)
            return

        val recycler = RecyclerView(context)
        addView(recycler)

        // The adapter receives rowCount and deleteIcon as values here, so later changes to these
        // fields do not reach it.
        listHelper = ListHelper(recycler, XImageEditAdapter(rowCount, deleteIcon))
        listHelper.rowCount(rowCount)
        listHelper.addData("add")
                .divider(width = 10, height = 10)
                .onItemChildClickListener { view, i, item ->
                    when (view.id) {
                        R.id.btnDelete -> {
                            listHelper.adapter.remove(item)
                            // A delete must bring the placeholder back, because hasAddIcon removes
                            // it once the list reaches maxCount.
                            if (!listHelper.data.contains("add"))
                                listHelper.addDataNotify("add")
                            // i is the position the item had before it was removed.
                            itemDeleteListener(i, item)
                        }
                        R.id.ivIcon -> {
                            if (item == "add")
                                itemAddListener()
                            else if (::itemImageListener.isInitialized)
                                itemImageListener(i, item)
                        }
                    }
                }


    }

    /**
     * 设置列数和删除图标
     *
     * @param count 列数
     * @param deleteIcon 删除图标
     */
    fun rowCount(count: Int, deleteIcon: Int = 0): ImageEditLayout {
        this.rowCount = count
        this.deleteIcon = deleteIcon
        initView()
        return this
    }

    /**
     * 最大图片数量
     *
     * @param count 最大数量
     */
    fun maxCount(count: Int): ImageEditLayout {
        this.maxCount = count
        return this
    }

    /**
     * 添加数据
     *
     * @param data 图片路径列表
     */
    fun addData(data: List<String>) {
        // Replaces the whole list, which also removes the placeholder, and then lets hasAddIcon
        // decide whether to put it back.
        listHelper.clear()
        listHelper.addData(data)
        this.hasAddIcon()
    }

    /**
     * 判断是否需要添加“添加项”
     */
    private fun hasAddIcon() {
        // Example: with maxCount 9, addData with 9 paths leaves no placeholder, while 8 paths get
        // the placeholder appended as a ninth cell.
        if (listHelper.size() >= maxCount) {
            // Rebuilds the list without the "add" entry, keeping the image paths in their order.
            val list = arrayListOf<String>()
            for (i in listHelper.data) {
                if (i != "add")
                    list.add(i)
            }
            listHelper.clear()
            listHelper.addData(list)
        } else {
            if (!listHelper.data.contains("add"))
                listHelper.addData("add")
        }

        listHelper.complete()
    }

    /**
     * 添加项点击时间(添加图片按钮点击)
     *
     * @param listener 点击监听器
     */
    fun onAddClickListener(listener: () -> Unit): ImageEditLayout {
        this.itemAddListener = listener
        return this
    }

    /**
     * 删除按钮点击事件监听器
     *
     * @param listener 删除监听器
     */
    fun onDeleteClickListener(listener: (Int, String) -> Unit): ImageEditLayout {
        this.itemDeleteListener = listener
        return this
    }

    /**
     * 图片点击事件监听器
     *
     * @param listener 图片点击监听器
     */
    fun onImageClickListener(listener: (Int, String) -> Unit): ImageEditLayout {
        this.itemImageListener = listener
        return this
    }


}
