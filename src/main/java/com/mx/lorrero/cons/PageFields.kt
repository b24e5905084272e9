/*
 * Holds the key names for client page data. The ten const keys are upper-case strings fixed at
 * compile time. The thirteen lateinit keys are lower-case and get their text from the init block
 * when the object is first accessed, with private setters keeping other code from changing them.
 */
package com.mx.lorrero.cons

/**
 * 客户端页面数据 Fields 统一管理
 */
object PageFields {

    const val DATA = "DATA"
    const val PAGE_TITLE = "PAGE_TITLE"
    const val TYPE = "TYPE"
    const val ID = "ID"
    const val STATUS = "STATUS"
    /**
     * P_ID and GOODS_ID hold "PID" and "GOODSID", without the underscore in their names, so
     * callers should use the constants instead of retyping the name.
     */
    const val P_ID = "PID"
    const val TITLE = "TITLE"
    const val URL = "URL"
    const val ACTIVITY_ID = "ACTIVITY_ID"
    const val GOODS_ID = "GOODSID"

    /**
     * These keys use the same lower-case text as their namesakes in JsonFields; for example, both
     * MESSAGE values are "message" and both COUPON_ID values are "coupon_id".
     */
    lateinit var MESSAGE: String
        private set
    lateinit var GRATUITY: String
        private set
    lateinit var WEIGHT: String
        private set
    lateinit var PRODUCT_PRICE: String
        private set
    lateinit var START_TIME: String
        private set
    lateinit var END_LATITUDE: String
        private set
    lateinit var END_LONGITUDE: String
        private set
    lateinit var START_LATITUDE: String
        private set
    lateinit var START_LONGITUDE: String
        private set
    lateinit var LATITUDE: String
        private set
    lateinit var LONGITUDE: String
        private set
    lateinit var CITY_ID: String
        private set
    lateinit var COUPON_ID: String
        private set


    /**
     * Assigns each lateinit key once on first access of the object; a key declared above but not
     * set here throws on its first read.
     */
    init {
        MESSAGE = "message"
        GRATUITY = "gratuity"
        WEIGHT = "weight"
        PRODUCT_PRICE = "product_price"
        START_TIME = "start_time"
        END_LATITUDE = "end_latitude"
        END_LONGITUDE = "end_longitude"
        START_LATITUDE = "start_latitude"
        START_LONGITUDE = "start_longitude"
        LATITUDE = "latitude"
        LONGITUDE = "longitude"
        CITY_ID = "city_id"
        COUPON_ID = "coupon_id"
    }

}
