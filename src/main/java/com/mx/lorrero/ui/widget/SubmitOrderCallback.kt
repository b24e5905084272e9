/*
 * Handles the order-submission response. An OK status runs SubmitOrderDataAction first, then
 * showMsg runs whatever the status.
 */
package com.mx.lorrero.ui.widget

import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.ui.showMsg
import vc.xandroid.core.utils.JsonObj

internal class SubmitOrderCallback(private val info: BaseSendHelpInfo) : (JSONObject) -> Unit {
    override fun invoke(response: JSONObject) {
        JsonObj(response) {
            statusOK(block = SubmitOrderDataAction(info, this))
            showMsg(this)
        }
    }
}
