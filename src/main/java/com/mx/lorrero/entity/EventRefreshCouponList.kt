package com.mx.lorrero.entity

/**
 * 刷新优惠券列表
 */
class EventRefreshCouponList {
}
