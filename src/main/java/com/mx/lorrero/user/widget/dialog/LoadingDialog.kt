/*
 * Shows a modal loading indicator that touches outside, back and search keys cannot cancel. The
 * layout is set on each show, and show does nothing while already showing.
 */
package com.mx.lorrero.user.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.support.annotation.StyleRes
import android.view.KeyEvent
import com.mx.lorrero.R

class LoadingDialog(context: Context, @StyleRes themeResId: Int = 0) :
    Dialog(context, themeResId) {

    override fun show() {
        if (!isShowing) {
            setContentView()
            super.show()
        }
    }

    private fun setContentView() {
        setContentView(R.layout.dialog_loading)
    }

    init {
        try {
            // This gives a transparent background. If any step throws, the later steps are skipped
            // and only the trace is printed.
            window!!.setBackgroundDrawable(ColorDrawable(0x00000000))
            setCanceledOnTouchOutside(false)
            disableKeyCancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun disableKeyCancel() {
        // Returning true consumes back and search, so they never cancel the dialog, while other
        // keys fall through.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH
        })
    }
}
