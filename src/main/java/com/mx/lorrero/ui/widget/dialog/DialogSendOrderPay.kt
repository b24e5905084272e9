/*
 * Shows a bottom dialog where the user picks how to pay for an order and confirms. Each time it is
 * about to show, it refreshes the account-balance label from the current user in UserHelper.
 * Tapping a payment row updates the radio buttons and payType. The confirm button closes the
 * dialog and passes the chosen payType to okListener.
 */
package com.mx.lorrero.ui.widget.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton

import com.mx.lorrero.R
import com.mx.lorrero.utils.UserHelper

import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.widget.SpanTextView

class DialogSendOrderPay(context: Context) : BaseBottomDialog(context), View.OnClickListener {
    // 1 = Alipay, 2 = WeChat, 3 = account balance
    private var payType = 2


    init {
        val contentView = getContentView()
        // The balance is read inside the before-show callback rather than once in init, so each
        // showing displays the user's balance at that moment.
        setOnBeforeShowCallback { anchor, parent, animated ->
            val tvBalance = contentView.findViewById<SpanTextView>(R.id.tvBalance)
            tvBalance.text =
                "账户余额(剩余：${UserHelper.getInstance().get().balance}元)"
            true
        }
        val btnOk = contentView.findViewById<Button>(R.id.btnOk)
        // The dialog is dismissed before okListener runs, and it receives whatever payType holds;
        // with no row tapped, that is the default 2.
        btnOk.onClick {
            dismiss()
            okListener(payType)
        }
        setCloseViewId(R.id.ivClose)
        contentView.findViewById<FrameLayout>(R.id.btnWx).setOnClickListener(this)
        contentView.findViewById<FrameLayout>(R.id.btnAli).setOnClickListener(this)
        contentView.findViewById<FrameLayout>(R.id.btnBalance).setOnClickListener(this)

    }


    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.dialog_send_order_pay)
    }


    /**
     * Each branch checks its own radio and clears the other two by hand, so exactly one stays
     * checked and matches payType; clicks from any other view change nothing.
     */
    override fun onClick(v: View) {
        val contentView = getContentView()
        when (v.id) {
            R.id.btnWx -> {
                contentView.findViewById<RadioButton>(R.id.rbWx).isChecked = true
                contentView.findViewById<RadioButton>(R.id.rbAli).isChecked = false
                contentView.findViewById<RadioButton>(R.id.rbBalance).isChecked = false
                payType = 2
            }
            R.id.btnAli -> {
                contentView.findViewById<RadioButton>(R.id.rbAli).isChecked = true
                contentView.findViewById<RadioButton>(R.id.rbWx).isChecked = false
                contentView.findViewById<RadioButton>(R.id.rbBalance).isChecked = false
                payType = 1
            }
            R.id.btnBalance -> {
                contentView.findViewById<RadioButton>(R.id.rbBalance).isChecked = true
                contentView.findViewById<RadioButton>(R.id.rbWx).isChecked = false
                contentView.findViewById<RadioButton>(R.id.rbAli).isChecked = false
                payType = 3
            }
        }
    }

    /**
     * For price "12.5", the label reads "12.5元" and only the "12.5" part gets span size 64f;
     * returning this allows chained calls.
     */
    fun setPayPrice(price: String): DialogSendOrderPay {
        getContentView().findViewById<SpanTextView>(R.id.tvAmount).setText("${price}元")
        getContentView().findViewById<SpanTextView>(R.id.tvAmount)
            .setSpanTextSize(price, 64f)
        return this
    }
}
