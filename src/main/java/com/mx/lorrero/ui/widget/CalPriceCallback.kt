/*
 * Handles the price-calculation response. An OK status copies data's total field into
 * info.totalPrice; an error status passes the wrapper to showMsg.
 */
package com.mx.lorrero.ui.widget

import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.ui.showMsg
import vc.xandroid.core.utils.JsonObj

internal class CalPriceCallback(private val info: BaseSendHelpInfo) : (JSONObject) -> Unit {
    override fun invoke(response: JSONObject) {
        JsonObj(response) {
            statusOK {
                JsonObj("data") {
                    info.totalPrice = getString(JsonFields.TOTAL)
                }
            }
            statusError {
                showMsg(this)
            }
        }
    }
}
