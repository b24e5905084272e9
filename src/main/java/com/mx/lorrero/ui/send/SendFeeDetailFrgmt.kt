/*
 * Shows the fee breakdown for an errand order, reading every input from the fragment's arguments.
 * init sets the title and a link to the pricing list, then creates the map, centres it on the
 * start point at zoom 16 and places start and end markers. getData sends the same coordinates and
 * order fields to "errand/buyCalculate". If the response status is OK, it fills in the total and
 * adds one row per fee item; otherwise it calls showMsg. The lifecycle overrides pass resume,
 * pause and destroy on to the map view.
 */
package com.mx.lorrero.ui.send

import android.os.Bundle
import android.view.LayoutInflater
import com.alibaba.fastjson.JSONObject
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.cons.PageFields
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.my.price.MyPriceListFrgmt
import com.mx.lorrero.ui.showMsg
import kotlinx.android.synthetic.main.custom_order_detail_price_info_item.view.*
import kotlinx.android.synthetic.main.send_fee_detail.*
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.xlog.XLog

/**
 * 费用明细
 */
class SendFeeDetailFrgmt : BaseFrgmt() {
    override fun layoutId(): Int {
        return R.layout.send_fee_detail
    }

    override fun init(savedInstanceState: Bundle?) {
        titleAndBack("费用明细")

        // Makes the 《计价标准》 text an orange link; clicking it starts a new MyPriceListFrgmt.
        tvDoc.setSpanTextLink("《计价标准》", "", false, getColorEx(R.color.TextOrange))
        tvDoc.setOnTextLinkClickListener { _, _, _, _ ->
            start(MyPriceListFrgmt::class.java.newInstance())
        }

        // The map view must get onCreate with the saved state before getMap, moveCamera or
        // addMarker use it below.
        mapView.onCreate(savedInstanceState)

        // Throws if the fragment was created without arguments.
        val bundle = arguments!!

        // Bundle.getDouble returns 0.0 for a missing key, so absent coordinates put the camera and
        // markers at 0,0 instead of failing.
        val latitude = bundle.getDouble(PageFields.START_LATITUDE)
        XLog.i("xxxxxxxxxxxxxx  $latitude")
        // 设置地图视角到起点
        val cameraPosition = CameraPosition.fromLatLngZoom(
            LatLng(
                bundle.getDouble(
                    PageFields.START_LATITUDE
                ), bundle.getDouble(PageFields.START_LONGITUDE)
            ), 16f
        )
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
        mapView?.getMap()?.moveCamera(cameraUpdate)
        // 标记取货地点和目的地
        mapView.addMarker(bundle.getDouble(PageFields.START_LATITUDE),
            bundle.getDouble(PageFields.START_LONGITUDE),
            R.mipmap.run_location)
        // The end point gets a different icon from the start point so the two markers can be told
        // apart.
        mapView.addMarker(bundle.getDouble(PageFields.END_LATITUDE),
            bundle.getDouble(PageFields.END_LONGITUDE),
            R.mipmap.my_address_map_location)
    }

    /**
     * Created on first use, when the first fee row is inflated, from the fragment's context.
     */
    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    override fun getData() {
        val bundle = arguments!!
        // The request sends "TYPE" as an int, which is 0 if missing. The string fields are sent as
        // getString returns them, which can be null.
        MyHttp.url("errand/buyCalculate")
            .params(ParamsFields.BUY_TYPE, bundle.getInt("TYPE"))
            .params(ParamsFields.START_LONGITUDE, bundle.getDouble(PageFields.START_LONGITUDE))
            .params(ParamsFields.START_LATITUDE, bundle.getDouble(PageFields.START_LATITUDE))
            .params(ParamsFields.END_LONGITUDE, bundle.getDouble(PageFields.END_LONGITUDE))
            .params(ParamsFields.END_LATITUDE, bundle.getDouble(PageFields.END_LATITUDE))
            .params(ParamsFields.START_TIME, bundle.getString(PageFields.START_TIME))
            .params(ParamsFields.CITY_ID, bundle.getString(PageFields.CITY_ID))
            .params(ParamsFields.COUPON_ID, bundle.getString(PageFields.COUPON_ID))
            .params(ParamsFields.PRODUCT_PRICE, bundle.getString(PageFields.PRODUCT_PRICE))
            .params(ParamsFields.WEIGHT, bundle.getString(PageFields.WEIGHT))
            .params(ParamsFields.GRATUITY, bundle.getString(PageFields.GRATUITY))
            .tag(this)
            .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                success {
                    it.JsonObj {
                        statusOK {
                            JsonObj("data") {
                                // Shows the server's TOTAL field with "元" appended, e.g.
                                // "费用合计：12.5元".
                                tvTotalPrice.text = "费用合计：" + getString(JsonFields.TOTAL) + "元"
                                // 每一项显示明细名称和价格
                                JsonArr(JsonFields.LIST) {
                                    // Each object in the data list becomes one row, with DETAIL on
                                    // the left and PRICE on the right.
                                    JsonObj {
                                        val row = inflater.inflate(
                                            R.layout.custom_order_detail_price_info_item,
                                            layoutPriceDetail,
                                            false
                                        )
                                        row.tvLeftText.text = getString(JsonFields.DETAIL)
                                        row.tvRightText.text = getString(JsonFields.PRICE)
                                        // Index -1 appends each fee row after the existing
                                        // children, keeping the server's list order; passing
                                        // the row's own params keeps the item layout's sizing,
                                        // which inflating with attachToRoot false preserves.
                                        layoutPriceDetail.addView(row, -1, row.layoutParams)
                                    }
                                }
                            }
                        }
                        // A response without OK status adds no rows and leaves the total unset.
                        statusError {
                            showMsg()
                        }
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the map when the view is torn down, matching the onCreate call in init.
        mapView?.destroy()
    }
}
