/*
 * Event holding a login status code; only success (1) has a named constant.
 */
package com.wechat.pay

class EventWeChatLogin(
        val status: Int
) {

    companion object {
        const val ON_WX_LOGIN_SUCCESS = 1
    }

}
