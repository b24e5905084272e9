/*
 * Popup that shows a phone number, with a button that dismisses it and opens the dialer for that
 * number, plus a close icon. The text set through content is also the number that gets dialed.
 */
package com.mx.lorrero.ui.widget.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.mx.lorrero.R
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.value
import vc.xandroid.core.popup.basepopup.BasePopupWindow
import vc.xandroid.widget.text.AlphaButtonView

open class DialogCallServer(context: Context?) : BaseDialog(context, -1, -1) {

    private val tvContent: TextView by lazy {
        contentView.findViewById<TextView>(R.id.tvContent)
    }

    /**
     * This is first read in init, so the layout from onCreateContentView must already be in place
     * by then.
     */
    private val btnOk: AlphaButtonView by lazy {
        contentView.findViewById<AlphaButtonView>(R.id.btnOk)
    }

    init {
        // Forwards every dismissal, including those from the ok and close buttons, to the listener
        // set through onDismiss.
        onDismissListener = object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                this@DialogCallServer.dismissListener.invoke()
            }
        }
        btnOk.onClick {
            dismiss()

            // ACTION_DIAL only opens the dialer with the number filled in, and with a null context
            // nothing is started.
            var intent = Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + tvContent.value));
            context?.startActivity(intent);
        }

        setCloseViewId(R.id.ivClose)
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.dialog_call_server)
    }

    fun content(content: String): DialogCallServer {
        tvContent.text = content
        return this
    }

    fun title(content: String): DialogCallServer {
        contentView.findViewById<TextView>(R.id.tvTitle).text = content
        return this
    }


}
