/*
 * Builds a single-button tip dialog from the dialog_tip_single layout. Each setter looks up its
 * TextView in contentView, changes it at once and returns the dialog, so calls can be chained
 * before showing. The init block wires the OK button.
 */
package com.mx.lorrero.ui.widget.dialog

import android.content.Context
import android.text.Spanned
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.mx.lorrero.R
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.utils.ScreenAutoHelper
import vc.xandroid.widget.text.AlphaButtonView

class DialogTipSingle(context: Context?) : BaseDialog(context) {

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.dialog_tip_single)
    }

    //内容
    fun content(content: String): DialogTipSingle {
        contentView.findViewById<TextView>(R.id.tvContent).text = content
        return this
    }

    fun content(content: Spanned): DialogTipSingle {
        contentView.findViewById<TextView>(R.id.tvContent).text = content
        return this
    }

    //标题
    fun title(title: String): DialogTipSingle {
        contentView.findViewById<TextView>(R.id.tvTitle).text = title
        return this
    }

    fun contentLeftGravity(): DialogTipSingle {
        contentView.findViewById<TextView>(R.id.tvContent).gravity = Gravity.LEFT
        return this
    }

    //字体大小
    fun contentSize(size: Float): DialogTipSingle {
        val tv = contentView.findViewById<TextView>(R.id.tvContent)
        // size is in pt: pt2px converts it, and the result is applied in raw pixels, so the system
        // font scale does not enlarge it.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAutoHelper.getInstance().pt2px(size))
        return this
    }

    //点击确定按钮
    init {
        contentView.findViewById<AlphaButtonView>(R.id.btnOk).onClick {
            // The dismiss step only happens when clickDismiss is set, and it runs before
            // okListener, which always receives null.
            if (clickDismiss) this@DialogTipSingle.dismiss()
            try {
                okListener.invoke(null)
            }catch (e:Exception){}
        }
    }

}
