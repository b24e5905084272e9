package com.mx.lorrero.ui.widget

import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.ui.showMsg
import vc.xandroid.core.utils.JsonObj

/**
 * Finishes a submitted order from the server reply: fills in the order details, hands them to the
 * handler, then closes the help screen.
 */
internal class SubmitOrderJsonCallback constructor(private val helpInfo: BaseSendHelpInfo) :

    (JSONObject) -> Unit {

    override fun invoke(json: JSONObject) {

        json.JsonObj {
            statusOK {
                (getParcelableToJson(JsonFields.ORDER_INFO, BaseOrderDetail::class.java))
                    ?.apply {
                        orderSn = this@JsonObj.getString(JsonFields.ORDER_SN)
                        createTime = this@JsonObj.getString(JsonFields.CREATE_TIME)
                        // City-type requests assume the parsed detail is a CustomOrderDetail and
                        // the info is a CitySendHelpInfo; otherwise the casts throw.
                        if (helpInfo.type == CustomConstant.SEND_HELP_TYPE_CITY) {
                            (this as CustomOrderDetail).cityInfo = (helpInfo as CitySendHelpInfo).cityInfo
                        }
                    }?.run {
                        // The handler runs before the success message and finish(), so it sees the
                        // completed order while the screen is still open.
                        helpInfo.handler?.invoke(helpInfo, this)
                        showSubmitSuccess(orderSn, helpInfo.startPoint, helpInfo.endPoint)
                        helpInfo.finish()
                    }
            }

            // This runs whether or not the status is OK, so failures also show the server message.
            showMsg(this)
        }

    }
}
