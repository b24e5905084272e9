/*
 * Gathers field key strings in one singleton, so callers refer to a constant instead of retyping
 * the literal. Each value is the exact key text. Most comments record what a key means, and a few
 * list the codes it takes, such as 0/1 for sex or 1–4 for status.
 */
package com.mx.lorrero.cons

/**
 * Only PAGE, MOBILE and IDENTITY are const and get inlined at compile time. The rest are plain val
 * properties read through a getter, which Java sees as ParamsFields.INSTANCE.getSEX(), and they
 * cannot be used as annotation arguments.
 */
object ParamsFields {

    //post相关
    const val PAGE = "page"

    /**
     * MOBILE and PHONE are different keys, "mobile" and "phone", so they cannot stand in for each
     * other.
     */
    const val MOBILE = "mobile"

    /**
     * 0:女1:男
     */
    val SEX = "sex"

    /**
     * 用户生日
     */
    val BIRTHDAY = "birthday"

    /**
     * 姓名
     */
    val NAME = "name"

    /**
     * 微信openid
     */
    val OPENID = "openid"

    /**
     * 验证码计时
     */
    val DURATION = "duration"

    /**
     * 取件联系电话
     */
    val START_PHONE = "start_phone"

    /**
     * 取件联系人
     */
    val START_NAME = "start_name"

    /**
     * 预约方式
     */
    val BUY_TYPE = "buy_type"

    /**
     * 收件联系电话
     */
    val END_PHONE = "end_phone"

    /**
     * 收件联系人
     */
    val END_NAME = "end_name"

    /**
     * 收件人地址
     */
    val END_ADDRESS = "end_address"

    /**
     * 取件地址
     */
    val START_ADDRESS = "start_address"

    /**
     * 物品类型:
     * ID=>1 (文件),ID=>2(物品)
     */
    val COMMODITY_TYPE = "commodity_type"

    /**
     * 备注
     */
    val REMARKS = "remarks"

    /**
     * 运费
     */
    val AMOUNT = "amount"

    /**
     * 支付小费
     */
    val GRATUITY = "gratuity"

    /**
     * 重量
     */
    val WEIGHT = "weight"

    /**
     * 车辆输入的价格(分)
     */
    val PRODUCT_PRICE = "product_price"

    /**
     * 取件时间
     */
    val START_TIME = "start_time"

    /**
     * 收件纬度
     */
    val END_LATITUDE = "end_latitude"

    /**
     * 收件经度
     */
    val END_LONGITUDE = "end_longitude"

    /**
     * 取件纬度
     */
    val START_LATITUDE = "start_latitude"

    /**
     * 取件经度
     */
    val START_LONGITUDE = "start_longitude"

    /**
     * 纬度
     */
    val LATITUDE = "latitude"

    /**
     * 经度
     */
    val LONGITUDE = "longitude"

    /**
     * 是否默认1为默认
     */
    val IS_DEFAULT = "is_default"

    /**
     * 地址标签
     */
    val LABEL = "label"

    /**
     * 区号
     */
    val STREET = "street"

    /**
     * 订单评价星星
     */
    val SCORE = "score"

    /**
     * 1 待送达（接单） 2完成 3退款  4待支付
     */
    val STATUS = "status"

    /**
     *  1 充值 2配送费 3打赏 4退款
     */
    val TYPE = "type"

    /**
     * 跑腿订单ID
     */
    val RUN_ID = "run_id"

    /**
     * 城市Id
     */
    val CITY_ID = "city_id"

    /**
     * 图片
     */
    val PICTURE = "picture"

    /**
     * 修改内容
     */
    val CONTENT = "content"

    /**
     * 重置密码
     */
    val RE_PASSWORD = "re_password"

    /**
     * 密码
     */
    val PASSWORD = "password"

    /**
     * 原密码
     */
    val OLD_PASSWORD = "old_password"

    /**
     * 街道
     */
    val ADDRESS = "address"

    /**
     * 区
     */
    val AREA = "area"

    /**
     * 市
     */
    val CITY = "city"

    /**
     * 省
     */
    val PROVINCE = "province"

    /**
     * 手机号
     */
    val PHONE = "phone"

    /**
     * 收件人
     */
    val USER_NAME = "user_name"

    /**
     * This differs from USER_NAME only by the underscore, so the two give different key text.
     */
    val USERNAME = "username"

    /**
     * 邮箱
     */
    val MAILBOX = "mailbox"

    /**
     * 发票类型0个人1企业
     */
    val FORM = "form"

    /**
     * 纳税人识别码
     */
    val PAY_TAXES = "pay_taxes"

    /**
     * 公司收货地址
     */
    val COMPANY = "company"

    /**
     * 个人收货地址
     */
    val RISE = "rise"

    /**
     * 订单号
     */
    val ORDER_ID = "order_id"

    /**
     * 优惠券id
     */
    val COUPON_ID = "coupon_id"

    /**
     * 验证码
     */
    val CODE = "code"

    /**
     * ORDER, ORDER_ID and ORDER_MONEY are three separate keys.
     */
    val ORDER = "order"

    val ADDRESS_ID = "address_id"

    /**
     * No value codes are recorded for this key here, unlike STATUS or TYPE.
     */
    val PAY_TYPE = "pay_type"

    val ORDER_MONEY = "order_money"

    /**
     * This is const, so it can be used where a compile-time constant is required.
     */
    const val IDENTITY = "identity"
}
