/*
 * Bottom dialog for entering a remark. The counter shows the current length against 80. OK rejects
 * empty text with a toast, and otherwise dismisses the dialog and passes the text to okListener.
 */
package com.mx.lorrero.ui.widget.dialog

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.mx.lorrero.R
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.onTextChangeListener
import vc.xandroid.core.exkt.value

//添加备注信息
class DialogSendAddOrderRemark(frgm: XBaseFragment) : BaseBottomDialog(frgm.context) {
    private val btnOk: Button by lazy { contentView.findViewById<Button>(R.id.btnOk) }
    private val etContent: EditText by lazy { contentView.findViewById<EditText>(R.id.etContent) }
    private val tvCount: TextView by lazy { contentView.findViewById<TextView>(R.id.tvCount) }

    init {
        etContent.onTextChangeListener {
            // This runs on every text change, so the counter always matches the field.
            tvCount.text = "${it.length}/80"
        }

        btnOk.onClick {
            if (etContent.value.isEmpty()) {
                XToast.show("请填写备注信息")
                // The dialog stays open so the user can type a remark.
                return@onClick
            }
            // The dialog is dismissed before okListener receives the text.
            dismiss()
            okListener(etContent.value)
        }
        setCloseViewId(R.id.btnCancel)
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.dialog_send_add_order_remark)
    }
}
