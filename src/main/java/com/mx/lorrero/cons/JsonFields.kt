/*
 * Holds the key names used to read fields out of interface JSON responses, in one object shared by
 * the whole app. Twelve keys are compile-time constants that are inlined into callers. The rest
 * are lateinit properties with private setters, filled in by the init block when the object is
 * first touched, so any read from outside already sees its string and no outside code can reassign
 * it. Keys are matched by exact text, so each value must match the response's spelling and case.
 */
package com.mx.lorrero.cons

/**
 * 接口返回 JSON Fields 统一管理
 */
object JsonFields {
    /**
     * COMMODITY is not a const, so each read goes through the object's getter instead of being
     * copied into the caller, and it cannot be used where Kotlin needs a constant, such as an
     * annotation argument; its text comes from the init block below.
     */
    lateinit var COMMODITY: String
        private set
    /**
     * The const keys from here down to USER_NAME are fixed at compile time and need no init block;
     * MSG ("msg") and MESSAGE ("message") are different keys, as are STATUS ("status") and
     * STATUS_TEXT ("status_text").
     */
    const val CONTENT = "content"
    const val DATA = "data"
    const val MOBILE = "mobile"
    const val MSG = "msg"
    const val NAME = "name"
    const val PHONE = "phone"
    const val PORTRAIT = "portrait"
    const val SEX = "sex"
    const val STATUS = "status"
    const val TITLE = "title"
    const val TOKEN = "token"
    const val USER_NAME = "user_name"
    /**
     * From IS_COMMODITY onward every key follows the same pattern: it is declared uninitialized
     * here and assigned once in init. Adding a key means declaring it here and assigning it there;
     * if the assignment is left out, the first read throws UninitializedPropertyAccessException.
     */
    lateinit var IS_COMMODITY: String
        private set
    lateinit var VALUE: String
        private set
    lateinit var MESSAGE: String
        private set
    /**
     * WECHAT and ALIPAY hold camel-cased text ("weChat", "aliPay"), unlike the snake_case used by
     * most keys, so a lookup spelled "wechat" would not match the same field.
     */
    lateinit var WECHAT: String
        private set
    lateinit var ALIPAY: String
        private set
    lateinit var INVITATION_CODE: String
        private set
    lateinit var BIRTHDAY: String
        private set
    lateinit var USER_ID: String
        private set
    lateinit var URL: String
        private set
    lateinit var SHARE: String
        private set
    lateinit var OPENID: String
        private set
    lateinit var PRICE_EXPLAIN: String
        private set
    lateinit var TYPE_NAME: String
        private set
    lateinit var TOTAL: String
        private set
    lateinit var ID: String
        private set
    lateinit var STREET: String
        private set
    /**
     * USERNAME ("username") and USER_NAME ("user_name") are different keys, as are USERID
     * ("userid") and USER_ID ("user_id"); use the one whose text matches the response being
     * parsed.
     */
    lateinit var USERNAME: String
        private set
    lateinit var USERID: String
        private set
    lateinit var CODE: String
        private set
    lateinit var RUN_ID: String
        private set
    lateinit var SCORE: String
        private set
    lateinit var WRITE_OFF_CODE: String
        private set
    lateinit var PRICE: String
        private set
    lateinit var DETAIL: String
        private set
    lateinit var EXPLAIN: String
        private set
    lateinit var MILEAGE: String
        private set
    lateinit var REMARKS: String
        private set
    lateinit var GRATUITY: String
        private set
    lateinit var COMMODITY_TYPE: String
        private set
    lateinit var COMMENT: String
        private set
    lateinit var LATITUDE: String
        private set
    lateinit var LONGITUDE: String
        private set
    lateinit var STATUS_TEXT: String
        private set
    lateinit var START_ADDRESS: String
        private set
    lateinit var START_NAME: String
        private set
    lateinit var START_PHONE: String
        private set
    lateinit var END_PHONE: String
        private set
    lateinit var END_NAME: String
        private set
    lateinit var END_ADDRESS: String
        private set
    lateinit var ORDER_DETAIL: String
        private set
    lateinit var TYPE_TEXT: String
        private set
    lateinit var TEXT: String
        private set
    lateinit var DURATION: String
        private set
    lateinit var WEIGHT: String
        private set
    lateinit var CHOOSE_WEIGHT: String
        private set
    lateinit var MINUTE: String
        private set
    lateinit var HOUR: String
        private set
    lateinit var DAY: String
        private set
    lateinit var SHOW_ICON: String
        private set
    lateinit var HIDE_ICON: String
        private set
    /**
     * The five keys from ONE_COUNT to FIVE_COUNT are camelCase ("oneCount" through "fiveCount"),
     * while ORDER_COUNT uses the snake_case "order_count".
     */
    lateinit var ONE_COUNT: String
        private set
    lateinit var TWO_COUNT: String
        private set
    lateinit var THREE_COUNT: String
        private set
    lateinit var FOUR_COUNT: String
        private set
    lateinit var FIVE_COUNT: String
        private set
    lateinit var ORDER_COUNT: String
        private set
    lateinit var ACTIVE: String
        private set
    lateinit var TIME: String
        private set
    lateinit var CONTACT_NUMBER: String
        private set
    lateinit var IMAGE: String
        private set
    /**
     * CREATE_TIME_HOUR, CREATE_TIME and CREATE_TIME_TEXT are three separate keys
     * ("create_time_hour", "create_time", "create_time_text"), so reading one does not give the
     * others.
     */
    lateinit var CREATE_TIME_HOUR: String
        private set
    lateinit var USER_INFO: String
        private set
    lateinit var PICTURE: String
        private set
    lateinit var COMPANY: String
        private set
    lateinit var ADDRESS: String
        private set
    lateinit var AREA: String
        private set
    lateinit var CITY: String
        private set
    lateinit var PROVINCE: String
        private set
    /**
     * MAIL_BOX holds the single word "mailbox", without the underscore in its constant name.
     */
    lateinit var MAIL_BOX: String
        private set
    lateinit var FORM: String
        private set
    lateinit var PAY_TAXES: String
        private set
    lateinit var RISE: String
        private set
    lateinit var ORDER_LIST: String
        private set
    lateinit var ORDER_ID: String
        private set
    lateinit var IS_SELECTED: String
        private set
    lateinit var ORDER_SN: String
        private set
    lateinit var CREATE_TIME: String
        private set
    lateinit var COUPON_ID: String
        private set
    lateinit var END_TIME: String
        private set
    lateinit var START_TIME: String
        private set
    lateinit var AMOUNT: String
        private set
    lateinit var ADDRESS_ID: String
        private set
    lateinit var CREATE_TIME_TEXT: String
        private set
    lateinit var LIST: String
        private set
    lateinit var TYPE: String
        private set
    lateinit var LOG_TYPE: String
        private set
    lateinit var AMOUNT_TEXT: String
        private set
    lateinit var BALANCE: String
        private set
    lateinit var IS_DEFAULT: String
        private set
    lateinit var LABEL: String
        private set


    /**
     * Runs once, while the object is initialized on its first access and before any property
     * reaches a caller. It is the only place the private setters are used, so these strings stay
     * as assigned here afterwards.
     */
    init {
        COMMODITY = "commodity"
        IS_COMMODITY = "is_commodity"
        VALUE = "value"
        MESSAGE = "message"
        WECHAT = "weChat"
        ALIPAY = "aliPay"
        INVITATION_CODE = "invitation_code"
        BIRTHDAY = "birthday"
        USER_ID = "user_id"
        URL = "url"
        SHARE = "share"
        OPENID = "openid"

        PRICE_EXPLAIN = "price_explain"
        TYPE_NAME = "type_name"
        TOTAL = "total"
        ID = "id"
        STREET = "street"
        USERNAME = "username"
        USERID = "userid"
        CODE = "code"
        RUN_ID = "run_id"
        SCORE = "score"
        WRITE_OFF_CODE = "write_off_code"
        PRICE = "price"
        DETAIL = "detail"
        EXPLAIN = "explain"
        MILEAGE = "mileage"
        REMARKS = "remarks"
        GRATUITY = "gratuity"
        COMMODITY_TYPE = "commodity_type"
        COMMENT = "comment"
        LATITUDE = "latitude"
        LONGITUDE = "longitude"
        STATUS_TEXT = "status_text"
        START_ADDRESS = "start_address"
        START_NAME = "start_name"
        START_PHONE = "start_phone"
        END_PHONE = "end_phone"
        END_NAME = "end_name"
        END_ADDRESS = "end_address"
        ORDER_DETAIL = "order_detail"
        TYPE_TEXT = "type_text"
        TEXT = "text"
        DURATION = "duration"
        WEIGHT = "weight"
        CHOOSE_WEIGHT = "choose_weight"
        MINUTE = "minute"
        HOUR = "hour"
        DAY = "day"
        SHOW_ICON = "show_icon"
        HIDE_ICON = "hide_icon"
        ONE_COUNT = "oneCount"
        TWO_COUNT = "twoCount"
        THREE_COUNT = "threeCount"
        FOUR_COUNT = "fourCount"
        FIVE_COUNT = "fiveCount"
        ORDER_COUNT = "order_count"
        ACTIVE = "active"
        TIME = "time"
        CONTACT_NUMBER = "contact_number"
        IMAGE = "image"
        CREATE_TIME_HOUR = "create_time_hour"
        USER_INFO = "user_info"
        PICTURE = "picture"
        COMPANY = "company"
        ADDRESS = "address"
        AREA = "area"
        CITY = "city"
        PROVINCE = "province"
        MAIL_BOX = "mailbox"
        FORM = "form"
        PAY_TAXES = "pay_taxes"
        RISE = "rise"
        ORDER_LIST = "order_list"
        ORDER_ID = "order_id"
        IS_SELECTED = "value"
        ORDER_SN = "order_sn"
        CREATE_TIME = "create_time"
        COUPON_ID = "coupon_id"
        END_TIME = "end_time"
        START_TIME = "start_time"
        AMOUNT = "amount"
        ADDRESS_ID = "address_id"
        CREATE_TIME_TEXT = "create_time_text"
        LIST = "list"
        TYPE = "type"
        LOG_TYPE = "log_type"
        AMOUNT_TEXT = "amount_text"
        BALANCE = "balance"
        IS_DEFAULT = "is_default"
        LABEL = "label"


    }

}
