/*
 * Runs on an OK submit response, reading data's order id into info.orderId.
 */
package com.mx.lorrero.ui.widget

import com.mx.lorrero.cons.JsonFields
import vc.xandroid.core.utils.JsonWrapper

internal class SubmitOrderDataAction(
    private val info: BaseSendHelpInfo,
    private val wrapper: JsonWrapper
) : () -> Unit {
    override fun invoke() {
        wrapper.JsonObj("data") {
            info.orderId = getInt(JsonFields.ORDER_ID)

            // orderId is already stored when createdOrder receives the data wrapper.
            info.createdOrder(this)
        }
    }
}
