/*
 * A send-help panel for the shipping step: it stacks its children vertically and gives the shared
 * time dialog shipping wording.
 */
package com.mx.lorrero.ui.widget

import android.util.AttributeSet

import com.mx.lorrero.R
import com.mx.lorrero.ui.send.SendFrgmt

class SendHelpSendInfo @JvmOverloads constructor(frgmt: SendFrgmt, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSendHelpInfo(frgmt, attrs, defStyleAttr) {
    override fun layoutId() = R.layout.custom_send_help_send_info
    init {
        orientation = VERTICAL

        dialogSendSelectBuyTime.tipInfo("选择发货时间", "立即发货")
    }
}
