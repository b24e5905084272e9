/*
 * Event that WeChatLoginActivity posts on RxBus with a pay outcome: error, cancel or success.
 */
package com.wechat.pay

class EventWeChatPay(
        val status: Int
) {

    companion object {
        const val ON_WX_PAY_ERROR = -1
        const val ON_WX_PAY_CANCEL = 0
        const val ON_WX_PAY_SUCCESS = 1
    }

}
