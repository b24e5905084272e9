/*
 * A forgot-password screen where the user enters a phone number, an SMS code and a new password,
 * can request a code, and submits a password reset. The submit button's enabled state is tied to
 * the three input fields through enableBy. On submit the phone number is checked, the reset
 * request runs with a dialog callback, and on an OK status the new password is saved locally and
 * the screen is popped.
 */
package com.mx.lorrero.ui.login

import android.os.Bundle
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.isEmpty
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.utils.UserHelper
import kotlinx.android.synthetic.main.login_find_pwd.*
import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.enableBy
import vc.xandroid.core.exkt.value
import vc.xandroid.core.utils.AppHelper
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.StringHelper

class FindPwdFrgmt : BaseFrgmt(), View.OnClickListener {
    override fun layoutId(): Int = R.layout.login_find_pwd
    override fun init(bundle: Bundle?) {
        titleAndBack("忘记密码")
        btnRegist.setOnClickListener(this)
        btnCode.setOnClickListener(this)
        btnRegist.enableBy(etPhone, etCode, etPwd)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCode -> {
                // An empty phone number stops here before any code is requested.
                if (etPhone.isEmpty()) return
                btnCode.sendSMS(this, etPhone.value)
            }
            R.id.btnRegist -> {
                if (etPhone.isEmpty()) return
                if (!stringHelper.isMobile(etPhone.value)) {
                    XToast.show("请输入正确的手机号")
                    return
                }
                // Kotlin's `or` does not short-circuit, so isEmpty runs on both fields even when
                // the first one is empty.
                if (etCode.isEmpty() or etPwd.isEmpty()) return
                // The request is tagged with this fragment and sends the mobile, password and code
                // parameters.
                MyHttp.url("land/userForgotPassword")
                    .params("mobile", etPhone.value)
                    .params("password", etPwd.value)
                    .params("code", etCode.value)
                    .tag(this)
                    .execute(MyJsonDialogCallback<JSONObject>(
                        JSONObject::class.java,
                        true
                    ).apply {
                        success {
                            JsonObj(it) {
                                // The server message is shown for every response, while the
                                // statusOK block below runs only on an OK status.
                                showMsg()
                                statusOK {
                                    // store the new password locally, then return to the login screen
                                    user.pwd = etPwd.value
                                    UserHelper.getInstance().save()
                                    pop()
                                }
                            }
                        }
                    })
                // The keyboard is hidden as soon as the request starts, without waiting for the
                // response.
                AppHelper.getInstance().hideSoftInput(v)
            }
        }
    }

    /**
     * Created on first use, which is the first submit with a non-empty phone number.
     */
    private val stringHelper: StringHelper by lazy {
        StringHelper()
    }
}
