/*
 * Base for popup dialogs built on BasePopupWindow. It adds setters that each return this for
 * chaining, a helper for a close button, and stored ok and dismiss listeners. The listeners are
 * only stored here, so subclasses must invoke them.
 */
package com.mx.lorrero.ui.widget.dialog

import android.content.Context
import android.view.View
import android.view.animation.Animation
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.popup.basepopup.BasePopupWindow

abstract class BaseDialog(context: Context?, w: Int, h: Int) : BasePopupWindow(context, w, h) {

    var clickDismiss = true

    /**
     * This stays unset until onOk is called, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var okListener: (Any?) -> Unit

    /**
     * Set through onDismiss; does nothing until then.
     */
    protected var dismissListener: () -> Unit = {}

    /**
     * Passes -1 for both sizes, the value Android uses for MATCH_PARENT.
     */
    constructor(context: Context?) : this(context, -1, -1)

    init {
        // 内容区域设置空点击，使其自身消费点击事件
        contentView.onClick { }
    }

    /**
     * 设置关闭窗口的按钮 id
     */
    fun setCloseViewId(id: Int) {
        // Binds dismiss to the view with this id inside the popup.
        findViewById<View>(id).onClick {
            dismiss()
        }
    }

    fun isClickDismiss(clickDismiss: Boolean): BaseDialog {
        this.clickDismiss = clickDismiss
        return this
    }

    /**
     * 设置窗口外部点击屏蔽
     */
    fun setDismissOnTouchOutside(isDismissOnTouchOutside: Boolean): BaseDialog {
        allowDismissWhenTouchOutside = isDismissOnTouchOutside
        return this
    }

    override fun onCreateShowAnimation(): Animation {
        return getDefaultScaleAnimation()
    }

    override fun onCreateDismissAnimation(): Animation {
        return getDefaultScaleAnimation(false)
    }

    open fun show() {
        showPopupWindow()
    }

    fun onOk(listener:(result:Any?)->Unit):BaseDialog{
        okListener= listener
        return this
    }

    fun onDismiss(listenr:()->Unit):BaseDialog{
        dismissListener=listenr
        return this
    }

    fun backPressDisable():BaseDialog{
        // Turns back-press handling off, and no method here turns it back on.
        backPressEnable=false

        return this
    }

}
