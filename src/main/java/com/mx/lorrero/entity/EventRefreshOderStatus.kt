/*
 * Pairs an order id with an orderStatus value. The companion holds two distinct flag constants,
 * 0x10 and 0x20.
 */
package com.mx.lorrero.entity

class EventRefreshOderStatus(val id: Int,  val orderStatus: Int) {

    companion object {
        val REFRESH_WAIT_AND_CANDEL_ORDER = 0x10      //只刷新等待&取消订单
        val READY_REFRESH = 0x20                  //无论何时都需要刷新
    }
}
