/*
 * A send-help panel for the pickup step that inflates its own layout and gives the shared time
 * dialog pickup wording.
 */
package com.mx.lorrero.ui.widget

import android.util.AttributeSet

import com.mx.lorrero.R
import com.mx.lorrero.ui.send.SendFrgmt

class SendHelpPickInfo @JvmOverloads constructor(frgmt: SendFrgmt, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSendHelpInfo(frgmt, attrs, defStyleAttr) {
    override fun layoutId() = R.layout.custom_send_help_pick_info
    init {
        dialogSendSelectBuyTime.tipInfo("选择取货时间", "立即取货")
    }
}
