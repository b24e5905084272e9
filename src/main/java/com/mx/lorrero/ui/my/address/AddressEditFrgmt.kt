/*
 * Lets the user fill in a new address (name, phone, detail, label and a default flag) and pick its
 * location on a map, then submit it. POI results from the map view arrive through onPOILocation
 * and fill the list. Tapping a list row or choosing in the search dialog moves the camera and
 * updates the shown address and coordinates. submitData validates the form and posts it to
 * "address/add". On an OK status it broadcasts EventOnAddAddress and pops with RESULT_OK. The
 * fields label, latitude, longitude and searchClickItem carry state between these callbacks.
 */
package com.mx.lorrero.ui.my.address

import android.app.Activity
import android.os.Bundle

import com.alibaba.fastjson.JSONObject
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.mx.lorrero.R
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.entity.EventOnAddAddress
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseListFrgmt
import com.mx.lorrero.ui.isEmpty
import com.mx.lorrero.ui.send.adapter.SelectAddressListAdapter
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.ui.widget.GaoDeMapView
import com.mx.lorrero.ui.widget.dialog.DialogSearchAddress

import kotlinx.android.synthetic.main.my_address_edit.*

import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.postDelay
import vc.xandroid.core.exkt.value
import vc.xandroid.core.exkt.visibleBy
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.StringHelper
import vc.xandroid.core.utils.rxbus.RxBus
import vc.xandroid.show

/**
 *   Description:地址编辑
 */
class AddressEditFrgmt : BaseListFrgmt<PoiItem>(), GaoDeMapView.OnPOILocationListener {

    override fun getAdapter() = SelectAddressListAdapter()

    override fun layoutId() = R.layout.my_address_edit

    /**
     * Sent as the LABEL parameter. The radio group listener replaces it, and any checked id other
     * than the three known buttons maps to "其它".
     */
    private var label = "家"

    /**
     * 地图定位的信息
     */
    private var latitude: Double = 0.0
    /**
     * Both stay 0.0 until a POI result, a list tap or a confirmed dialog choice sets them, and
     * submitData sends them as they are.
     */
    private var longitude: Double = 0.0

    //点击的item
    private var searchClickItem: PoiItem? = null
    //点击的item所在位置
    private var searchClickPosition = 0

    /**
     * 搜索列表
     */
    private val dialogSearchAddress: DialogSearchAddress by lazy { DialogSearchAddress(this) }

    override fun init(savedInstanceState: Bundle?) {
        titleAndBack("编辑地址")
                .rightTitleText("确定").rightTitleColor(getColorEx(R.color.TextOrange)).rightTitleOnClick { submitData() }

        rgType.setOnCheckedChangeListener { _, checkedId ->
            label = when (checkedId) {
                R.id.rbHome -> "家"
                R.id.rbSchool -> "学校"
                R.id.rbCompany -> "公司"
                else -> "其它"
            }
        }//类别

        // The map view's lifecycle is driven here by hand: onCreate now, then onResume in
        // onSupportVisible, onPause in onPause, and destroy in onDestroyView.
        mapView?.onCreate(savedInstanceState)//地图
        mapView?.setOnPOILocationListener(this)


        listHelper.divider(R.color.lineGray, 1).onItemClickListener { _, _, item ->
            //地图跳转
            mapView.map?.run {
                animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude), 15f))
            }
            // The composed name goes on a copy, so the list's own item keeps its district name
            // and a second tap on it composes the same text.
            val picked = PoiItem(item.poiId, item.latLonPoint, item.title, item.snippet)
            // When province and city match, the city is skipped, e.g. province "北京市", city "北京市",
            // adName "朝阳区", title "X" gives "北京市朝阳区X" rather than repeating "北京市".
            if (item.provinceName == item.cityName) {
                //省市都一致的话,只添加一个
                picked.adName = item.provinceName + item.adName + item.title
            } else {
                picked.adName = item.provinceName + item.cityName + item.adName + item.title
            }
            // Stored for the next onPOILocation call, which shows this item instead of the first
            // POI and then clears it.
            searchClickItem = picked
            tvSelectAddress.text = picked.adName
            latitude = item.latLonPoint.latitude
            longitude = item.latLonPoint.longitude
        }

        //选择地址列表
        dialogSearchAddress.onSelectListener { item, position, isOk ->
            searchClickPosition = position
            // The position is recorded and the camera moves on every selection, but the text and
            // coordinates change only when isOk is true.
            if (isOk) {
                tvSelectAddress.text = item.adName
                latitude = item.latLonPoint.latitude
                longitude = item.latLonPoint.longitude
            }
            //地图跳转
            mapView.map?.run {
                animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude), 15f))
            }
        }

        //选择地址
        btnSelectAddress.onClick {
            // The dialog gets the list's current data, which is the latest set of POI results.
            dialogSearchAddress.show(listHelper.data)
        }
    }

    /**
     * 提交数据
     */
    private fun submitData() {
        // The checks short-circuit, so they stop at the first empty field, and only the detail
        // check passes its own message.
        if (etName.isEmpty() || etPhone.isEmpty() || etAddressDetail.isEmpty("请填写详细地址")) return
        if (!StringHelper().isMobile(etPhone.value())) {
            XToast.show("请输入正确的手机号")
            return
        }
        // ADDRESS is whatever tvSelectAddress shows, so the submitted address text and the
        // coordinates come from the same last selection or POI result.
        MyHttp.url("address/add")
                .params(ParamsFields.USERNAME,etName.value())
                .params(ParamsFields.ADDRESS,tvSelectAddress.text)
                .params(ParamsFields.PHONE,etPhone.value())
                .params(ParamsFields.STREET,etAddressDetail.value())
                .params(ParamsFields.LABEL,label)
                .params(ParamsFields.IS_DEFAULT,if (cbMsgSwitch.isChecked)1 else 0)
                .params(ParamsFields.LONGITUDE,longitude)
                .params(ParamsFields.LATITUDE,latitude)
                .tag(this)
                .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).apply {
                    success {
                        JsonObj(it) {
                            showMsg()
                            // Only an OK status broadcasts the event, sets the result and closes
                            // the page. showMsg runs first, whatever the status.
                            statusOK {
                                RxBus.post(EventOnAddAddress())
                                setFragmentResult(Activity.RESULT_OK)
                                pop()
                            }
                        }
                    }
                })
    }

    override fun onPOILocation(poiResult: PoiResult?) {
        poiResult ?: return
        // A null or empty result leaves the list, text, coordinates and button untouched.
        if (poiResult.pois.isEmpty()) return
        btnSelectAddress.visibleBy {
            true
        }
        // A pending tapped item takes priority over the first POI and is consumed here, so it
        // applies only to the next result.
        if (null != searchClickItem) {
            tvSelectAddress.text = searchClickItem?.adName
            latitude = searchClickItem?.latLonPoint?.latitude!!
            longitude = searchClickItem?.latLonPoint?.longitude!!
            searchClickItem = null
        } else {
            val item = poiResult.pois[0]
            // Composes the text with the same province/city rule as a list tap.
            tvSelectAddress.text = (if (item.provinceName == item.cityName) item.provinceName else item.provinceName + item.cityName) + item.adName + item.title
            latitude = item.latLonPoint.latitude
            longitude = item.latLonPoint.longitude
        }
        // The list is replaced wholesale by each new result, not appended to.
        listHelper.clear()
        listHelper.addData(poiResult.pois)
        listHelper.show()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        mapView?.onResume()
        //延迟请求定位权限
        mapView?.run {
            // Runs one second after every onSupportVisible call, so the permission request repeats
            // each time the page becomes visible again.
            this@AddressEditFrgmt.postDelay(1000) {
                requestPermission()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView?.destroy()
    }
}
