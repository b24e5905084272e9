/*
 * Reacts to the buy-location radio choice on a BaseSendHelpInfo. It toggles the
 * start-active-address button, then either resets or locks the start-address button and records
 * buyType. Finally it asks info to recalculate the price.
 */
package com.mx.lorrero.ui.widget

import android.widget.RadioButton
import android.widget.RadioGroup
import com.mx.lorrero.R
import vc.xandroid.core.exkt.visibleBy
import vc.xandroid.widget.text.AlphaButtonView

internal class BaseSendHelpInfoCheckedListener(private val info: BaseSendHelpInfo) :
    RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        var btn = info.findViewById<AlphaButtonView>(R.id.btnStartActiveAddress)
        // The visibility lambda yields true only while rbNear is unchecked.
        btn.visibleBy {
            val rbNear = info.findViewById<RadioButton>(R.id.rbNear)
            !rbNear.isChecked
        }
        when (checkedId) {
            R.id.rbSelectAddress -> {
                // Choosing an address clears the start latitude and resets totalPrice to "0"
                // before calPrice runs.
                info.buyType = 0
                btn = info.findViewById(R.id.btnStartAddress)
                btn.text = ""
                btn.isClickable = true
                info.startLatitude = 0.0
                info.totalPrice = "0"
            }
            R.id.rbNear -> {
                info.buyType = 1
                btn = info.findViewById(R.id.btnStartAddress)
                // Nearby purchase fixes the button text and makes it unclickable, so no start
                // address is picked.
                btn.text = "收货地点附近2-3km范围内购买"
                btn.isClickable = false
            }
        }
        // Runs for every checkedId, including ids that match neither branch.
        info.calPrice()
    }
}
