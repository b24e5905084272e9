/*
 * Shows a map view that asks for location permissions, finds the device's location, and then
 * reacts whenever the camera stops moving. Once permissions are granted and a location provider is
 * on, a location client moves the camera to the first successful fix and drops a marker there.
 * Each finished camera move records its centre and does two things: it fetches nearby runner
 * positions from the server, and it runs a POI search around that point. POI results go to
 * poiListener. The first fix goes once to the lambda set through onLocationSuccess. The host must
 * call requestPermission to start and destroy to release the map and the location client.
 */
package com.mx.lorrero.ui.widget

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet

import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.ui.widget.dialog.DialogTipSingle
import com.mx.lorrero.utils.UserHelper
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers

import vc.xandroid.core.utils.JsonWrapper

/**
 * Gets map camera events through an anonymous listener and POI search results through this class
 * itself, which it registers on each new PoiSearch.
 */
class GaoDeMapView : MapView,PoiSearch.OnPoiSearchListener{

    val cxt:Context
    val attributeSet: AttributeSet

    /**
     * Not read or written by any method shown here.
     */
    private var poiItems :List<PoiItem>? = null // poi数据
    var poiListener: OnPOILocationListener? = null //搜索poi结果回调
    private var poiSearch: PoiSearch? = null //poi搜索
    private var query : PoiSearch.Query?  = null //poi查询条件类
    private var searchLatlonPoint : LatLonPoint? = null //当前搜索的条件
    /**
     * Reset to 0 on every search, so only the first page is ever requested.
     */
    private var currentPage :Int = 0 //搜索出来的当前页
    private var locationMarker : Marker? = null // 定位下来的中心大头帖小蓝点
    private var mlocationClient: AMapLocationClient? = null
    /**
     * Makes the camera move and the success callback happen only for the first good fix, even when
     * continuous location is on.
     */
    private var isGotCurrentLocation = false
    private val rxPermissions: RxPermissions
    /**
     * Set only after initLocation gets past the provider check. A failed or declined attempt
     * therefore lets requestPermission try again on its next call.
     */
    private var isMapGotPermission = false
    private val dialogPermissionTip : DialogTipSingle by lazy {
        DialogTipSingle(context)
    }
    private var searchType:String
    private val searchKey :String
    private var mapAnchor : Float
    private var isDrop = true //地图是否可以拖动
    private var isShowMyLocation = true //是否显示占位点
    private var isOnceLocation = true // 是否单次定位

    private var runnerMarkerList :MutableList<Marker> = mutableListOf() // 跑友的位置点

    private var showrun:Boolean = false // 显示览附近的跑友

    @JvmOverloads
    constructor(cxt:Context,attributeSet: AttributeSet):super(cxt,attributeSet){
        this.cxt = cxt
        this.attributeSet = attributeSet
        // Throws ClassCastException unless the view is inflated with a FragmentActivity context,
        // because RxPermissions is bound to that activity.
        rxPermissions = RxPermissions(context as FragmentActivity)
        searchType = ""
        searchKey = ""
        mapAnchor = 0.5f
        val typedA = this.cxt.obtainStyledAttributes(this.attributeSet,R.styleable.GaoDeMapView)
        showrun = typedA.getBoolean(R.styleable.GaoDeMapView_gdmShowRun,false)
        mapAnchor = typedA.getFloat(R.styleable.GaoDeMapView_gdmMapAnchor,0.5f)
        isDrop = typedA.getBoolean(R.styleable.GaoDeMapView_gdmIsDrop,true)
        isShowMyLocation = typedA.getBoolean(R.styleable.GaoDeMapView_gdmIsShowMyLocation,true)
        isOnceLocation = typedA.getBoolean(R.styleable.GaoDeMapView_gdmIsOnceLocation,true)
        // Recycling the TypedArray after the last read returns it to the pool; any attribute read
        // after this line would fail.
        typedA.recycle()
    }

    /**
     * POI信息查询
     *
     */
    interface OnPOILocationListener{
        fun onPOILocation(poiResult: PoiResult?)
    }

    fun requestPermission(){
        if (this.isMapGotPermission){
            return
        }
        // RxPermissions emits a single Boolean that is true only when all four permissions are
        // granted. Any denial leaves the map without location, and nothing else happens.
        rxPermissions.request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if(it){
                        initLocation()
                    }
                }
        )
    }

    private fun initLocation(){
        val locateManager = cxt.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Continues only if GPS or network location is enabled. Otherwise a dialog that cannot be
        // dismissed sends the user to settings, and the camera listener and location client are
        // left unset.
        if (!locateManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locateManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            dialogPermissionTip.content("该功能需打开定位服务")
                    .setDismissOnTouchOutside(false)
                    .backPressDisable()
                    .onOk{
                        openGPS(cxt)
                    }.show()
            return
        }
        updateLocation()
        // Fires on every finished pan or zoom, including the camera move made by the first
        // location fix, so the runner fetch and POI search run again on each stop.
        this.map?.setOnCameraChangeListener(object : AMap.OnCameraChangeListener{
            override fun onCameraChangeFinish(position: CameraPosition) {
                this@GaoDeMapView.searchLatlonPoint = LatLonPoint(position.target.latitude,position.target.longitude)
                getRunLocation(position.target.latitude,position.target.longitude)
                doSearchQuery()
            }

            override fun onCameraChange(position: CameraPosition) {

            }

        })
        val uiSettings = this@GaoDeMapView.map?.uiSettings
        // When the gdmIsDrop attribute is false, every gesture is turned off, so the camera moves
        // only under code control, such as the first fix.
        if (!isDrop) {
            uiSettings?.setAllGesturesEnabled(false)
        }
        uiSettings?.setZoomControlsEnabled(false)
        uiSettings?.setLogoPosition(1)
        isMapGotPermission = true
    }


    /**
     * 开始进行poi搜索
     */
    fun doSearchQuery() {
        // Searching is skipped when there is no listener to receive results or no camera centre
        // has been recorded yet.
        if (this@GaoDeMapView.poiListener == null){
            return
        }
        if (this@GaoDeMapView.searchLatlonPoint != null) {
            this@GaoDeMapView.currentPage = 0
            this@GaoDeMapView.query = PoiSearch.Query("", searchType, "")// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
            this@GaoDeMapView.query?.setPageSize(10)// 设置每页最多返回多少条poiitem
            this@GaoDeMapView.query?.setPageNum(currentPage)// 设置查第一页
            this@GaoDeMapView.poiSearch = PoiSearch(cxt, query)
            this@GaoDeMapView.poiSearch?.setOnPoiSearchListener(this)
            // Limits results to a 1000-unit radius around the last camera centre. Each call builds
            // a new PoiSearch, so a slow earlier search can still answer afterwards.
            this@GaoDeMapView.poiSearch?.setBound(PoiSearch.SearchBound(searchLatlonPoint, 1000, true))
            this@GaoDeMapView.poiSearch?.searchPOIAsyn()// 异步搜索
        }
    }

    /**
     * 在地图屏幕中心添加占位点
     */
    fun addMarkerInScreenCenter(aMapLocation: AMapLocation){
        // Only one location marker exists at a time; the old one is destroyed before the new one
        // replaces it.
        this@GaoDeMapView.locationMarker?.let {
            it.destroy()
        }
        this@GaoDeMapView.locationMarker = addMarker(aMapLocation.latitude,aMapLocation.longitude,R.mipmap.my_address_map_location)
        //将地图上的marker移动到屏幕中心
        val latLng = LatLng(aMapLocation.latitude, aMapLocation.longitude)
        // Converts the location to pixels using the current projection. In the location callback,
        // the camera has already moved by this point, so the pixels match the new view.
        val point = this@GaoDeMapView.map?.projection?.toScreenLocation(latLng) // 获取目标点坐标
        if (point != null) {
            // Pins the marker to those screen pixels rather than to the coordinate. It sits where
            // the fix was on screen when this call ran.
            this@GaoDeMapView.locationMarker?.setPositionByPixels(point.x, point.y) // 设置目标点屏幕坐标
        }
    }

    /**
     * 设置定位属性
     */
    private fun updateLocation(){
        // The client is built only once; later calls do nothing, even after destroy.
        if (this@GaoDeMapView.mlocationClient == null){
            this@GaoDeMapView.mlocationClient = AMapLocationClient(cxt)
            val mLocationOption = AMapLocationClientOption()
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)//设置高精度定位模式
            // The 60000 ms interval matters only when isOnceLocation is false. A one-shot request
            // stops after its first fix.
            mLocationOption.setInterval(60000L)
            // 设置单次定位
            if (isOnceLocation){
                mLocationOption.setOnceLocation(true) // 单次定位
            }
            this@GaoDeMapView.mlocationClient?.setLocationOption(mLocationOption)
            this@GaoDeMapView.mlocationClient?.setLocationListener(object : AMapLocationListener{
                override fun onLocationChanged(aMapLocation: AMapLocation?) {
                    aMapLocation?.let {
                        // Error code 0 means the fix succeeded; fixes with any other code are
                        // ignored without notice.
                        if (it.errorCode==0){
                            if(!this@GaoDeMapView.isGotCurrentLocation) {
                                this@GaoDeMapView.isGotCurrentLocation = true
                                // The first good fix centres the camera at zoom 16. That move then
                                // fires onCameraChangeFinish, which starts its own runner fetch
                                // and POI search.
                                val cameraPosition = CameraPosition.fromLatLngZoom(LatLng(aMapLocation.latitude, aMapLocation.longitude), 16f) //定位结果
                                val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
                                this@GaoDeMapView.map?.moveCamera(cameraUpdate)
                                // Listeners set after the first fix never get a call, because this
                                // block runs only once.
                                onLocationSuccessListener?.let { listener -> listener(it) }
                            }
                            if (isShowMyLocation)
                                addMarkerInScreenCenter(it)
                            // With continuous location, each new fix refreshes the runner markers
                            // around the device as well as around the camera centre.
                            getRunLocation(it.latitude,it.longitude)
                        }
                    }
                }

            })
            this@GaoDeMapView.mlocationClient?.startLocation()
        }
    }

    fun getRunLocation(latitude:Double,longitude:Double) {
       // No request is made for logged-out users or when the gdmShowRun attribute is false.
       if(UserHelper.instance.isNotLogin())
            return
       if(showrun) {
           val request = MyHttp.url("user/nearby")
                   .params("latitude",latitude.toString())
                   .params("longitude",longitude.toString())
                   .tag(this)
           val callback = MyJsonCallback<JSONObject>(JSONObject::class.java, true)
           callback.success {
               JsonWrapper(it).JsonObj {
                   isSuccess({
                       // 清除旧的跑友位置点后重新添加
                       runnerMarkerList.forEach {
                           it.destroy()
                       }
                       runnerMarkerList.clear()
                       JsonArr("data") {
                           JsonObj {
                               this@GaoDeMapView.runnerMarkerList.add(
                                       addMarker(getString(JsonFields.LATITUDE).toDouble(),getString(JsonFields.LONGITUDE).toDouble(),R.mipmap.run_location)!!)
                           }
                       }
                   }, {
                       showMsg(this)
                   })
               }
           }
           request.execute(callback)
       }
    }

    /**
     * Returns null when the map is not available; otherwise it returns the new marker with the
     * given resource icon.
     */
    fun addMarker(latitude:Double, longitude: Double, icon:Int):Marker? {
        val markerOption = MarkerOptions()
        markerOption.position(LatLng(latitude, longitude))
        return this.map?.addMarker(markerOption.icon(BitmapDescriptorFactory.fromResource(icon)))
    }

    /**
     * Clears every marker from the map, stops the location client, then destroys the underlying
     * MapView. The view should not be reused after this.
     */
    fun destroy(){
        this.map?.clear()
        this.locationMarker = null
        this.mlocationClient?.onDestroy()
        this.onDestroy()
    }

    /**
     * POI搜索的结果回调
     *
     */
    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        this.poiListener?.let {
            // The result is passed on as is, even if it is null; rCode is not passed to the
            // listener.
            this.poiListener?.onPOILocation(result)
        }
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
    }

    fun setOnPOILocationListener(poiListener: OnPOILocationListener){
        this.poiListener = poiListener
    }

    /**
     * 跳转GPS
     */
    fun openGPS(context: Context) {
        val intent = Intent()
        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        // The NEW_TASK flag lets the settings screen start from a context that is not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (ex: Exception) {
            // If the location settings screen cannot be opened, the general settings screen is
            // tried instead, using the same intent.
            intent.action = Settings.ACTION_SETTINGS
            context.startActivity(intent)
        }
    }

    private var onLocationSuccessListener: ((AMapLocation) -> Unit)? = null

    /**
     * 定位成功回调
     */
    fun onLocationSuccess(listener: ((AMapLocation) -> Unit)){
        // Must be set before the first successful fix to receive it.
        this.onLocationSuccessListener = listener
    }
}
