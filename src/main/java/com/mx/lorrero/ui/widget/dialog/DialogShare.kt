/*
 * Bottom share dialog that shows an invitation code and shares a web link to WeChat chat or WeChat
 * Moments through the Umeng ShareAction API. shareInfo() must run before a share button is tapped.
 * It fills the code label and builds the ShareAction that onClick reuses with the chosen platform.
 * Share progress is reported as toasts, and dismissal is forwarded to the inherited
 * dismissListener.
 */
package com.mx.lorrero.ui.widget.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.mx.lorrero.R
import com.share.ShareInfo
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import vc.xandroid.core.XToast
import vc.xandroid.core.popup.basepopup.BasePopupWindow
import vc.xandroid.widget.text.TextIconView

open class DialogShare(context: Context?) :
    BaseBottomDialog(context), View.OnClickListener {

    private var url: String? = null
    /**
     * This is lateinit and assigned only in shareInfo(), so tapping a share button before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var shareAction: ShareAction
    private val shareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA) {

        }

        override fun onStart(platform: SHARE_MEDIA) {
            XToast.show("分享开始")
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            XToast.show("分享取消")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable?) {
            XToast.show("分享失败:${t?.message}")
        }

    }

    init {
        // Forwards every dismissal, whether from sharing or the close button, to dismissListener.
        onDismissListener = object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                dismissListener.invoke()
            }
        }
        setCloseViewId(R.id.btnClose)
        contentView.findViewById<TextIconView>(R.id.btnWechat).setOnClickListener(this)
        contentView.findViewById<TextIconView>(R.id.btnWxcircle).setOnClickListener(this)
    }


    fun shareInfo(shareInfo: ShareInfo): DialogShare {
        val tvCode = contentView.findViewById<TextView>(R.id.tvCode)
        tvCode.text = "邀请码：" + shareInfo.invitationCode
        this.url = shareInfo.url
        val web = UMWeb(shareInfo.url)
        web.setTitle(shareInfo.title)//标题
        web.setThumb(UMImage(context, shareInfo.icon))  //缩略图
        web.setDescription(shareInfo.description)
        // ShareAction needs an Activity, so this cast throws ClassCastException if the dialog was
        // created with a non-Activity context.
        shareAction =
            ShareAction(context as Activity).withMedia(web).setCallback(shareListener)
        return this
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnWechat -> shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share()
            R.id.btnWxcircle -> shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share()
        }
        // Runs after every click, so the dialog closes as soon as sharing is started.
        dismiss()
    }

    override fun onCreateContentView(): View? {
        return createPopupById(R.layout.dialog_share)
    }

}
