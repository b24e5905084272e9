/*
 * Lets the user pick a delivery address on a map and return it to the previous fragment. POI
 * search results from the map view fill the list. The first result, or a place picked in the
 * search dialog, sets the address label and the coordinates held in addressInfo. Tapping a list
 * item moves the camera and updates both of them. The top-bar confirm button checks name and phone
 * unless the title contains 购买, then hands addressInfo back and pops. The map view's create,
 * resume, pause and destroy calls follow the fragment's own lifecycle.
 */
package com.mx.lorrero.ui.send

import android.app.Activity
import android.os.Bundle
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.mx.lorrero.R
import com.mx.lorrero.entity.AddressInfo
import com.mx.lorrero.ui.BaseListFrgmt
import com.mx.lorrero.ui.isEmpty
import com.mx.lorrero.ui.send.adapter.SelectAddressListAdapter
import com.mx.lorrero.ui.widget.GaoDeMapView
import com.mx.lorrero.ui.widget.dialog.DialogSearchAddress
import kotlinx.android.synthetic.main.send_select_address.*
import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.colorEx
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.postDelay
import vc.xandroid.core.exkt.setFragmentResultEx
import vc.xandroid.core.exkt.value
import vc.xandroid.core.exkt.visibleBy
import vc.xandroid.core.utils.StringHelper
import vc.xandroid.show

class SendSelectAddressFrgmt : BaseListFrgmt<PoiItem>(), GaoDeMapView.OnPOILocationListener {

    /**
     * Set by a search-dialog pick and reset to null by the next non-empty POI result, so it
     * overrides only one result.
     */
    private var searchClickItem:PoiItem? = null
    /**
     * A single instance kept for the fragment's lifetime: lat/lng change on each selection, while
     * the text fields are filled only on confirm.
     */
    private val addressInfo = AddressInfo()

    private val dialogSearchAddress by lazy { DialogSearchAddress(this) }

    override fun init(bundle: Bundle?) {
        // The TITLE argument is required; a missing one throws here.
        val title = arguments?.getString("TITLE")!!
        titleAndBack(title)
        topBar.rightTitleText("确定")
            .rightTitleColor(R.color.TextOrange.colorEx)
            .rightTitleOnClick {

                // With 购买 in the title, the user-info layout is hidden and these checks are
                // skipped, but the hidden fields are still read below.
                if(!title.contains("购买")){
                    // An empty name or phone aborts silently; only a malformed phone shows a
                    // toast.
                    if (etName.isEmpty()) {
                        return@rightTitleOnClick
                    }
                    if (etPhone.isEmpty()) {
                        return@rightTitleOnClick
                    }
                    if(!StringHelper().isMobile(etPhone.value())){
                        XToast.show("请输入正确的手机号")
                        return@rightTitleOnClick
                    }
                }

                // lat/lng are whatever the last selection wrote, or AddressInfo's defaults if
                // nothing was selected.
                setFragmentResultEx(
                    Activity.RESULT_OK,
                    "DATA" to addressInfo.apply {
                        name = etName.value()
                        phone = etPhone.value()
                        address = tvAddress.value()
                        addressDetail = etAddressDetail.value()
                    })
                pop()
            }
        listHelper.divider(R.color.lineGray, 1).onItemClickListener { itemView, position, item ->
            mapView.map?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(item.latLonPoint.latitude,item.latLonPoint.longitude), 15f))

            // Province is printed once when it equals the city, e.g. province A, city A, district
            // B, title C gives "ABC"; city D instead gives "ADBC".
            tvAddress.text = "${if (item.provinceName==item.cityName){
                item.provinceName
            }else{
                "${item.provinceName}${item.cityName}"
            }}${item.adName}${item.title}"

            addressInfo.lat = item.latLonPoint.latitude
            addressInfo.lng = item.latLonPoint.longitude
        }
        layoutUserInfo.visibleBy { !title.contains("购买") }

        // A dialog pick sets the label at once only for a button click; its coordinates are
        // written in onPOILocation if a result arrives while searchClickItem is set.
        dialogSearchAddress.onSelectListener { item, position, isBtnClick ->
            searchClickItem = item
            if (isBtnClick) {
                tvAddress.text = item.adName
            }
            mapView.map?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(item.latLonPoint.latitude,item.latLonPoint.longitude), 15f))
        }
        btnSelectAddress.onClick {
            dialogSearchAddress.show(listHelper.data)
        }
        mapView?.onCreate(bundle)
        mapView?.setOnPOILocationListener(this)
    }

    override fun getAdapter() = SelectAddressListAdapter()

    override fun layoutId() = R.layout.send_select_address

    override fun onPOILocation(poiResult: PoiResult?) {
        // A null or empty result is ignored, leaving the list and the address unchanged.
        if (poiResult != null && poiResult.pois.isNotEmpty()) {
            val data = poiResult.pois
            btnSelectAddress?.visibleBy { true }
            // A place picked in the search dialog wins over the first search result
            if(searchClickItem != null){
                tvAddress.text = searchClickItem?.adName
                // Throws if the picked item has no point.
                addressInfo.lat = searchClickItem?.latLonPoint?.latitude!!
                addressInfo.lng = searchClickItem?.latLonPoint?.longitude!!
                searchClickItem = null
            }else {
                val item = data[0]
                tvAddress.text =
                    "${if (item.provinceName == item.cityName) {
                        item.provinceName
                    } else {
                        "${item.provinceName}${item.cityName}"
                    }}${item.adName}${item.title}"
                addressInfo.lat = item.latLonPoint.latitude
                addressInfo.lng = item.latLonPoint.longitude
            }
            // Each result replaces the list rather than appending to it.
            listHelper.clear()
            listHelper.addData(data)
            listHelper.show()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        mapView?.onResume()
        mapView?.apply {
            // The permission request runs one second after every time the fragment becomes
            // visible.
            postDelay(1000){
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
