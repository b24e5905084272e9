/*
 * Bottom dialog where the user types a goods price into a money field; tapping OK closes the
 * dialog and hands the entered value to the inherited okListener.
 */
package com.mx.lorrero.ui.widget.dialog

import android.view.View
import android.widget.Button
import com.mx.lorrero.R
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.value
import vc.xandroid.core.widget.MoneyEditText

class DialogSendSetGoodsPrice(frgm: XBaseFragment) :
    BaseBottomDialog(frgm.context) {
    private val btnOk by lazy {
        contentView.findViewById<Button>(R.id.btnOk)
    }
    private val etContent by lazy {
        contentView.findViewById<MoneyEditText>(R.id.etContent)
    }

    init {
        // The dialog is dismissed before okListener runs, so the callback always sees it closed;
        // the value passed is the field's text as read by value().
        btnOk.onClick {
            dismiss()
            okListener.invoke(etContent.value())
        }
        setCloseViewId(R.id.closeImageView)
    }


    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.dialog_send_set_goods_price)
    }

}
