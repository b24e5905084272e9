/*
 * Bottom dialog for entering a thank-you fee in a money field; tapping OK closes it and passes the
 * entered value to the inherited okListener.
 */
package com.mx.lorrero.ui.widget.dialog

import android.view.View
import android.widget.Button
import com.mx.lorrero.R
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.value
import vc.xandroid.core.widget.MoneyEditText

class DialogSendThankFee(frgm: XBaseFragment) :
    BaseBottomDialog(frgm.context) {


    private val btnOk by lazy {
        contentView.findViewById<Button>(R.id.btnOk)
    }
    private val etContent by lazy {
        contentView.findViewById<MoneyEditText>(R.id.etContent)
    }

    init {
        // The dialog is dismissed first and then the callback fires, so the listener may safely
        // open another dialog.
        btnOk.onClick {
            dismiss()
            okListener.invoke(etContent.value())
        }
        setCloseViewId(R.id.closeImageView)
    }


    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.dialog_send_thank_fee)
    }

}
