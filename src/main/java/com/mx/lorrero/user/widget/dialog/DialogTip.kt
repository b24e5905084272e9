/*
 * Builds a full-screen tip dialog with OK and cancel buttons from the dialog_tip layout. Title,
 * content and cancel-button setters change their views right away and return the dialog for
 * chaining. The OK button's text and colour are only stored, and the before-show callback
 * registered in init applies them, so they can be set in any order before show. Pressing OK
 * dismisses and then calls okListener with null. Every dismissal calls dismissListener, and
 * ivClose is registered as a close view.
 */
package com.mx.lorrero.user.widget.dialog

import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorInt
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import com.mx.lorrero.R
import com.mx.lorrero.ui.widget.dialog.BaseDialog
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.exkt.gone
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.popup.basepopup.BasePopupWindow
import vc.xandroid.core.utils.ScreenAutoHelper
import vc.xandroid.widget.text.AlphaButtonView

open class DialogTip(context: Context?) : BaseDialog(context, MATCH_PARENT, MATCH_PARENT) {

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.dialog_tip)
    }

    //标题
    private val tvTitle by lazy {
        contentView.findViewById<TextView>(R.id.tvTitle)
    }

    //内容
    private val tvContent by lazy {
        contentView.findViewById<TextView>(R.id.tvContent)
    }

    //确定
    private val btnOk by lazy { contentView.findViewById<AlphaButtonView>(R.id.btnOk) }

    /**
     * The label is held here until onBeforeShow writes it to btnOk, so rightText takes effect even
     * when it is called after construction.
     */
    private var strbtnOk = "确定"

    /**
     * -1 marks that rightColor was never called, and onBeforeShow then leaves the layout's colour
     * on btnOk.
     */
    private var colorbtnOk = -1

    //右边文字
    fun rightText(text : String) : DialogTip {
        strbtnOk = text
        return this
    }

    //左边文字
    fun leftText(text : String) : DialogTip {
        contentView.findViewById<AlphaButtonView>(R.id.btnCancel).text = text
        return this
    }

    //左边颜色
    fun leftTextColor(color : Int) : DialogTip {
        // Unlike content's color, this value goes through getColorEx rather than being used
        // directly as a colour int.
        contentView.findViewById<AlphaButtonView>(R.id.btnCancel).setTextColor(getColorEx(color))
        return this
    }

    //右边颜色
    fun rightColor(color : Int) : DialogTip {
        colorbtnOk = color
        return this
    }

    //无标题
    fun noTitle(): DialogTip {
        gone(tvTitle)
        return this
    }

    fun title(title: String): DialogTip {
        tvTitle.text = title
        return this
    }


    fun content(
        content: String,
        @ColorInt color: Int = Color.WHITE,
        size: Float = -1f
    ): DialogTip {
        tvContent.text = content
        // White doubles as the "unchanged" marker, so passing Color.WHITE keeps the layout's
        // colour rather than making the text white.
        if (color != Color.WHITE) {
            tvContent.setTextColor(color)
        }
        // -1f keeps the layout size. Any other value is in pt; for example, 14f is converted by
        // pt2px and set as pixels.
        if (size != -1f) {
            tvContent.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ScreenAutoHelper.getInstance().pt2px(size)
            )
        }
        return this
    }

    //内容字粗体
    fun contentBold(): DialogTip {
        tvContent.paint.isFakeBoldText = true
        return this
    }



    //显示前设置确定按钮的文字和颜色
    init {


        setOnBeforeShowCallback(object : BasePopupWindow.OnBeforeShowCallback {
            override fun onBeforeShow(
                popupView: View?,
                anchorView: View?,
                hasShowAnimation: Boolean
            ): Boolean {
                if (colorbtnOk!=-1) {
                    btnOk.setTextColor(
                        getColorEx(
                            colorbtnOk
                        )
                    )
                }
                // This runs on every show, so the stored text and colour are reapplied each time.
                btnOk.setText(strbtnOk)
                return true
            }

        })

        setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                dismissListener()
            }
        })
        // Dismissal is requested before okListener is called.
        btnOk.onClick {
            this@DialogTip.dismiss()
            okListener(null)
        }
        setCloseViewId(R.id.ivClose)
    }


}
