/*
 * Shows a fixed payment-cancelled toast whenever this no-argument callback is invoked.
 */
package com.mx.lorrero.ui.widget

import vc.xandroid.core.XToast

internal object WeChatPayCancelHandler : () -> Unit {
    override fun invoke() {
        XToast.show("支付已取消")
    }
}
