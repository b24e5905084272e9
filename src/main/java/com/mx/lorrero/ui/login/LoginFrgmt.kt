/*
 * Runs the login screen: it checks the phone and password, posts them to the login endpoint, and
 * on success hands the returned JSON to UserHelper and opens MainFrgmt through startWithPop.
 * WeChat and Alipay sign-in follow a different path to the same end. WeChat goes through UMeng's
 * platform-info call and posts the uid, and Alipay goes through AliAuth and posts an auth code.
 * Both replies go to startLogin. There, a response code of 100 opens RegistFrgmt tagged with the
 * provider type, and any other code is treated like a normal login reply.
 */
package com.mx.lorrero.ui.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.alibaba.fastjson.JSONObject
import com.ali.auth.AliAuth
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.MainFrgmt
import com.mx.lorrero.ui.isEmpty
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.user.widget.dialog.LoadingDialog
import com.mx.lorrero.utils.CommonApi
import com.mx.lorrero.utils.UserHelper
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.login.*
import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.enableBy
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.exkt.value
import vc.xandroid.core.utils.AppHelper
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.StringHelper
import vc.xandroid.core.widget.SpanTextView
import vc.xandroid.widget.text.AlphaButtonView
import vc.xandroid.widget.text.TextIconView

class LoginFrgmt : BaseFrgmt(), View.OnClickListener {
    private val stringHelper: StringHelper by lazy { StringHelper() }
    /**
     * Built on first use, so the fragment must be attached to an activity at that point, or
     * activity!! throws.
     */
    internal val loadingDialog: LoadingDialog by lazy { LoadingDialog(activity!!) }

    override fun layoutId(): Int {
        return R.layout.login
    }

    override fun init(bundle: Bundle?) {
        requireView().findViewById<Button>(R.id.btnOk).setOnClickListener(this)
        requireView().findViewById<AlphaButtonView>(R.id.btnRegist).setOnClickListener(this)
        requireView().findViewById<AlphaButtonView>(R.id.btnFindPwd).setOnClickListener(this)
        requireView().findViewById<TextIconView>(R.id.btnWx).setOnClickListener(this)
        requireView().findViewById<TextIconView>(R.id.btnAli).setOnClickListener(this)
        // The agreement text gets an orange link, and tapping it calls CommonApi.showDoc with 3.
        requireView().findViewById<SpanTextView>(R.id.tvAgreement).setSpanTextLink(
                "《注册协议》",
                "",
                false,
                getColorEx(R.color.TextOrange))
        requireView().findViewById<SpanTextView>(R.id.tvAgreement).setOnTextLinkClickListener(object : SpanTextView.onTextLinkClickListener {
            override fun onTextLinkClick(view: View, text: String, index: Int, value: String) {
                CommonApi().showDoc(this@LoginFrgmt, 3)
            }
        })
        // Fills in the stored phone so a returning user only has to type the password.
        if (!user.phone.isEmpty()) {
            requireView().findViewById<EditText>(R.id.etPhone).setText(user.phone)
        }
        requireView().findViewById<Button>(R.id.btnOk).enableBy(
                requireView().findViewById(R.id.etPhone),
                requireView().findViewById(R.id.etPwd))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnOk -> {
                // Empty fields return without any message, while a badly formed phone number shows
                // a toast.
                if (etPhone.isEmpty()) {
                    return
                }
                if (!stringHelper.isMobile(etPhone.value())) {
                    XToast.show("请输入正确的手机号")
                    return
                }
                if (etPwd.isEmpty()) {
                    return
                }
                // The request is tagged with this fragment and carries the device IMEI along with
                // the credentials.
                MyHttp.url("land/userLogin")
                        .params("mobile", etPhone.value())
                        .params("password", etPwd.value())
                        .params("imei", AppHelper.getInstance().imei)
                        .tag(this)
                        .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).success {
                            it.JsonObj {
                                statusOK {
                                    // Only the password login stores the typed password on user,
                                    // and it does so before setData copies in the server data.
                                    user.pwd = etPwd.value()
                                    UserHelper.getInstance()
                                            .setData(this)
                                            .login()
                                    // Uses startWithPop here, while register and find-password
                                    // below use a plain start.
                                    startWithPop(MainFrgmt::class.java.newInstance())
                                }
                                statusError {
                                    showMsg()
                                }
                            }
                        })
                // Hides the keyboard right after sending, without waiting for the reply.
                AppHelper.getInstance().hideSoftInput(v)
            }
            R.id.btnRegist -> {
                start(RegistFrgmt::class.java.newInstance())
            }
            R.id.btnFindPwd -> {
                start(FindPwdFrgmt::class.java.newInstance())
            }
            R.id.btnWx -> {
                // Asks UMeng for WeChat platform info, and the result arrives in
                // authListener.onComplete.
                UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, authListener)
            }
            R.id.btnAli -> {
                // Fetches the Alipay settings first, and their data is what auth receives. A
                // successful auth passes a code to login, and a failed one only dismisses the
                // dialog.
                CommonApi().getAliPaySetting(this) { data ->
                    loadingDialog.show()
                    with(AliAuth(this)) {
                        authSuccess { this@LoginFrgmt.login(it) }
                        authError { this@LoginFrgmt.loadingDialog.dismiss() }
                        auth(data)
                    }
                }
            }
        }
    }

    /**
     * onStart and onCancel do nothing, and onError only shows a toast with the throwable's
     * message.
     */
    private var authListener: UMAuthListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA) {
        }

        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            // The map's uid entry is sent as the openid, so a map without uid sends a null value.
            MyHttp.url("land/userWeChat")
                    .params(ParamsFields.OPENID, data["uid"])
                    .params("imei", AppHelper.getInstance().imei)
                    .tag(this)
                    .execute(
                            MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).success {
                                // Type 1 tells startLogin that the reply came from WeChat.
                                startLogin(it, 1)
                            }.error {
                                loadingDialog.dismiss()
                            }
                    )
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            XToast.show("失败：" + t.message)
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
        }
    }

    /**
     * Trades an Alipay auth code for a login reply and passes it on with type 2. A request error
     * only dismisses the loading dialog.
     */
    internal fun login(code: String) {
        MyHttp.url("land/userAliPay")
                .params(ParamsFields.CODE, code)
                .params("imei", AppHelper.getInstance().imei)
                .tag(this)
                .execute(
                        MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).success {
                            startLogin(it, 2)
                        }.error {
                            loadingDialog.dismiss()
                        }
                )
    }

    /**
     * Shared by both third-party flows, json is the server reply and type is 1 for WeChat or 2 for
     * Alipay.
     */
    internal fun startLogin(json: JSONObject, type: Int) {
        json.JsonObj {
            // Dismissed before the code is read, so the dialog closes whatever the outcome.
            loadingDialog.dismiss()
            // Code 100 opens registration. For example, a reply with code 100 and type 1 gives
            // RegistFrgmt the arguments TYPE=1 and DATA set to the openid read from the data
            // object.
            if (getInt(JsonFields.CODE) == 100) {
                JsonObj("data") {
                    // Both branches build the same fragment and differ only in which data field
                    // becomes DATA.
                    if (type == 1) {
                        val fragment = RegistFrgmt::class.java.newInstance()
                        fragment.arguments = getBundleByArguments(
                                "TYPE" to type,
                                "DATA" to getString(JsonFields.OPENID)
                        )
                        start(fragment)
                    } else {
                        val fragment = RegistFrgmt::class.java.newInstance()
                        fragment.arguments = getBundleByArguments(
                                "TYPE" to type,
                                "DATA" to getString(JsonFields.USERID)
                        )
                        start(fragment)
                    }
                }
            } else {
                // Same success handling as the password login, except that no password is saved on
                // user.
                statusOK {
                    UserHelper.getInstance()
                            .setData(this)
                            .login()
                    startWithPop(MainFrgmt::class.java.newInstance())
                }
                statusError {
                    showMsg()
                }
            }
        }
    }
}
