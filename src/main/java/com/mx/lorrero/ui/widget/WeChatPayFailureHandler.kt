/*
 * Shows a fixed payment-failed toast whenever this no-argument callback is invoked.
 */
package com.mx.lorrero.ui.widget

import vc.xandroid.core.XToast

internal object WeChatPayFailureHandler : () -> Unit {
    override fun invoke() {
        XToast.show("支付失败")
    }
}
