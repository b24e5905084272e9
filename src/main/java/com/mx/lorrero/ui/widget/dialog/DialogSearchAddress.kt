/*
 * A full-screen bottom dialog that lists places and reports the one the user picks. It opens on
 * rows passed to show(data), and typing in the edit field sends asynchronous input-tip requests
 * whose results replace those rows. The isSearch flag is cleared before each showing and set on
 * each text change. It decides whether a late tip reply is still applied and how a clicked row is
 * turned into the reported item. onSelectListener must be called before any row is clicked.
 */
package com.mx.lorrero.ui.widget.dialog

import android.app.Activity
import android.view.View
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.mx.lorrero.R
import com.mx.lorrero.ui.send.adapter.SelectAddressListAdapter
import com.mx.lorrero.utils.UserHelper
import kotlinx.android.synthetic.main.search_address.view.*
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.onTextChangeListener
import vc.xandroid.core.popup.basepopup.BasePopupWindow
import vc.xandroid.core.utils.AppHelper
import vc.xandroid.core.utils.ListHelper

class DialogSearchAddress(private val frgm: XBaseFragment) : BaseBottomDialog(frgm.context),
        PoiSearch.OnPoiSearchListener,
        Inputtips.InputtipsListener {


    /**
     * Created on first use from the content view's list; every fill in this class clears it with
     * setNewData, adds rows, then calls complete(true).
     */
    private val listHelper: ListHelper<PoiItem> by lazy {
        contentView.rvList.let {
            val adapter = SelectAddressListAdapter()
            return@let ListHelper<PoiItem>(it, adapter)
        }
    }
    private lateinit var query: PoiSearch.Query// Poi查询条件类
    private lateinit var poiSearch: PoiSearch// POI搜索
    /**
     * Lateinit, so invoking it before onSelectListener has set it throws; the Boolean it receives
     * is isSearch at click time.
     */
    private lateinit var selectListener: (PoiItem, Int, Boolean) -> Unit

    /**
     * False while the list shows rows from show(data), true once the user has typed since the
     * dialog was last shown.
     */
    var isSearch = false


    init {
        // Runs before every showing: hides the soft keyboard and clears isSearch so rows given to
        // show(data) are treated as such.
        setOnBeforeShowCallback(object : BasePopupWindow.OnBeforeShowCallback {
            override fun onBeforeShow(view: View?, anchorView: View?, flag: Boolean): Boolean {
                AppHelper.getInstance().hideSoftInput(frgm.activity as Activity)
                isSearch = false
                return true
            }
        })
        setPopupWindowFullScreen(true)
        contentView.topBar.title("地址搜索")
        contentView.topBar.leftTitleDrawable(R.mipmap.ic_back).leftTitleOnClick(View.OnClickListener { this.dismiss() })
        // Each edit starts a new tips query for the current text, without waiting for earlier
        // ones.
        onTextChangeListener(contentView.etCode) { text ->
            isSearch = true
            // Every text change sends a new asynchronous tips request limited to the user's city;
            // replies may arrive in any order, so one for other text than the current is dropped.
            val inputQuery = InputtipsQuery(text, UserHelper.getInstance().get().cityName)
            val inputTips = Inputtips(contentView.context, inputQuery)
            inputTips.setInputtipsListener { tips, rCode -> if (contentView.etCode.text.toString() == text) onGetInputtips(tips, rCode) }
            inputTips.requestInputtipsAsyn()
        }
        listHelper.emptyView(R.layout.app_empty_view)
                .divider(R.color.lineGray, 1)
                .onItemClickListener { view, position, item ->
                    var picked = item
                    if (!isSearch) {
                        // Only rows from show(data) get a composed full address, on a copy so the
                        // caller's item stays as it was; typed-search rows already carry district
                        // plus name. The province is dropped when it equals the city, e.g.
                        // province "X" and city "X" give "X" + adName + title.
                        picked = PoiItem(item.poiId, item.latLonPoint, item.title, item.snippet)
                        picked.adName = (if (item.provinceName == item.cityName)
                            item.provinceName
                        else
                            item.provinceName + item.cityName) + item.adName + item.title
                    }
                    // The listener gets the row (copied or as-is), its list position and whether
                    // it came from typing.
                    selectListener.invoke(picked, position, isSearch)
                    // The field is emptied before dismissing, so the next showing starts with no
                    // text.
                    contentView.etCode.setText("")
                    dismiss()
                }

    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.search_address)
    }

    /**
     * Replaces whatever the list held, including earlier tip results, with the caller's rows
     * before the popup shows.
     */
    fun show(data: List<PoiItem>) {
        listHelper.setNewData()
        listHelper.addData(data)
        listHelper.complete(true)
        super.show()
    }

    /**
     * Returns the dialog so it can be chained with show.
     */
    fun onSelectListener(listener: (PoiItem, Int, Boolean) -> Unit): DialogSearchAddress {
        selectListener = listener
        return this
    }

    /**
     * 开始进行poi搜索
     */
    private fun doSearchQuery(keyword: String) {
        query = PoiSearch.Query(keyword, "", UserHelper.getInstance().get().cityName)// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.pageSize = 10// 设置每页最多返回多少条poiItem
        query.pageNum = 0// 设置查第一页
        query.isCityLimit = true
        poiSearch = PoiSearch(context, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
    }

    /**
     * Reached through the wrapper set on each request, which passes a reply on only when its text
     * still equals the field.
     */
    override fun onGetInputtips(tipList: MutableList<Tip>?, rCode: Int) {
        // A late reply after the dialog reopened on a given list is not shown over that list.
        if (tipList == null || !isSearch) {
            return
        }
        // On success the list is rebuilt from the tips; on any other code the current rows stay
        // and a toast shows the code.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            val listString = mutableListOf<String>()
            listHelper.setNewData()
            for (i in tipList.indices) {
                listString.add(tipList[i].name)
                val tip = tipList[i]
                // Tips without a point are skipped; the id joins poiID and name, and adName
                // becomes district plus name, e.g. district "D" and name "N" give "DN", which the
                // click handler passes on unchanged.
                if (tip.point != null) listHelper.addData(PoiItem(tip.poiID + tip.name, tip.point, tip.name, tip.district + tip.address).apply {
                    adName = tip.district + tip.name
                })
            }
            listHelper.complete(true)
        } else {
            XToast.show("搜索失败,请换个地址再试：$rCode")
        }
    }
}
