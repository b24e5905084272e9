/*
 * Bottom dialog that lets the user pick one of two invoice types and hands the chosen label to
 * okListener on confirm. Tapping either row frame checks its own radio button and unchecks the
 * other, so at most one stays checked, and the OK handler reads only that state.
 */
package com.mx.lorrero.ui.widget.dialog

import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import com.mx.lorrero.R
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.exkt.onClick
import vc.xandroid.widget.text.AlphaButtonView

//选择发票类型
class DialogSelectInvoiceType(private val frgm: XBaseFragment) : BaseBottomDialog(frgm.context) {
    private val btnOk: AlphaButtonView by lazy { contentView.findViewById<AlphaButtonView>(R.id.btnOk) }
    private val btnPaper: FrameLayout by lazy { contentView.findViewById<FrameLayout>(R.id.btnPaper) }
    private val btnElectron: FrameLayout by lazy { contentView.findViewById<FrameLayout>(R.id.btnElectron) }
    private val rbPaper: RadioButton by lazy { contentView.findViewById<RadioButton>(R.id.rbPaper) }
    private val rbElectron: RadioButton by lazy { contentView.findViewById<RadioButton>(R.id.rbElectron) }

    init {

        btnPaper.onClick {
            rbPaper.isChecked = true
            rbElectron.isChecked = false
        }

        btnElectron.onClick {
            rbPaper.isChecked = false
            rbElectron.isChecked = true
        }

        btnOk.onClick {
            // Only a checked paper button yields the paper label; any other state, including
            // neither button checked, sends the electronic label.
            if (rbPaper.isChecked)
                okListener("纸质发票")
            else
                okListener("电子发票")
            // The dialog is dismissed after the listener has run.
            dismiss()
        }

        setCloseViewId(R.id.btnCancel)
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.dialog_select_invoice_type)
    }
}
