/*
 * Makes dialogs slide up from below and back down, each over 500, by replacing the show and
 * dismiss animations of BaseDialog.
 */
package com.mx.lorrero.ui.widget.dialog

import android.content.Context
import android.view.animation.Animation

/**
 * 视图从下到上滑动进入
 */
abstract class BaseBottomDialog(context: Context?) : BaseDialog(context) {

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 500)
    }
}
