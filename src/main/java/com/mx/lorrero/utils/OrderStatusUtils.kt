/*
 * Names the integer codes of an order's status and comment flag, with a predicate for each.
 */
package com.mx.lorrero.utils

object OrderStatusUtils{

    const val WAIT_RECEIVING = 1 //待接单，在可接订单中才会出现
    const val PICKING = 2//配货中
    const val DELIVERY = 3//配送中
    const val FINISH = 4//已完成
    const val CANCEL = 5//已取消
    /**
     * Shares the value 1 with WAIT_RECEIVING but is compared against a separate comment field.
     */
    const val COMMENTED = 1//已评论

    fun isWaiting(status:Int) = status == WAIT_RECEIVING

    fun isPicking(status: Int) = status==PICKING

    fun isDelivery(status: Int) = status == DELIVERY

    fun isFinish(status: Int) = status == FINISH

    fun isCancel(status: Int) = status == CANCEL

    fun isComment(comment:Int) = comment == COMMENTED

}
