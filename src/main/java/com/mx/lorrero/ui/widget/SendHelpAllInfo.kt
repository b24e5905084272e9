/*
 * Uses the custom_send_help_all_info layout. After the base constructor returns, it sets its own
 * prompt texts on the help-duration and help-time selection dialogs, which overrides any prompts
 * the base set earlier.
 */
package com.mx.lorrero.ui.widget

import android.util.AttributeSet
import com.mx.lorrero.R
import com.mx.lorrero.ui.send.SendFrgmt

class SendHelpAllInfo : BaseSendHelpInfo {

    override fun layoutId(): Int = R.layout.custom_send_help_all_info

    constructor(frgmt: SendFrgmt) : this(frgmt, null)
    constructor(frgmt: SendFrgmt, set: AttributeSet?) : this(frgmt, set, 0)
    constructor(frgmt: SendFrgmt, set: AttributeSet?, defStyleAttr: Int) : super(frgmt, set, defStyleAttr) {
        dialogSelectTimeDuration.tipInfo("选择帮忙时长")
        dialogSendSelectBuyTime.tipInfo("选择帮忙时间", "立即帮忙")
    }
}
