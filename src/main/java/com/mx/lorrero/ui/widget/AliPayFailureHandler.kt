/*
 * Shows a fixed payment-failed toast; the incoming message string is never displayed.
 */
package com.mx.lorrero.ui.widget

import vc.xandroid.core.XToast

internal object AliPayFailureHandler : (String) -> Unit {
    override fun invoke(message: String) {
        XToast.show("支付失败")
    }
}
