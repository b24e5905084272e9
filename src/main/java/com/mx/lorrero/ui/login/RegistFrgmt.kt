/*
 * Shows an account-binding registration form and submits it to the server. init reads the bundle's
 * TYPE to keep either a WeChat or an Alipay id, and leaves the register button enabled only while
 * phone, code and password are filled. The code button sends an SMS to the phone number. The
 * register button checks the input, posts it with both ids, and on success stores the phone and
 * password in the saved user and pops the screen.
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
import com.mx.lorrero.utils.CommonApi
import com.mx.lorrero.utils.UserHelper

import kotlinx.android.synthetic.main.login_regist.*

import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.enableBy
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.exkt.value
import vc.xandroid.core.utils.AppHelper
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.StringHelper
import vc.xandroid.core.widget.SpanTextView

class RegistFrgmt : BaseFrgmt(), View.OnClickListener {
    private val stringHelper by lazy { StringHelper() }

    /**
     * Both ids start empty, and at most one is filled from the arguments, so the other one goes to
     * the server as an empty string.
     */
    private var wxId = ""
    private var aliId = ""

    override fun layoutId(): Int {
        return R.layout.login_regist
    }

    override fun init(bundle: Bundle?) {
        titleAndBack("账号绑定")
        btnRegist.setOnClickListener(this)
        btnCode.setOnClickListener(this)
        tvAgreement.setSpanTextLink("《隐私政策》", "4", false, getColorEx(R.color.textBlack))
        tvAgreement.setOnTextLinkClickListener(object : SpanTextView.onTextLinkClickListener {
            override fun onTextLinkClick(view: View?, actionText: String?, position: Int, linkData: String?) {
                // linkData is the id passed to setSpanTextLink ("4"). The !! and toInt throw if the
                // link carries no id or a non-numeric one.
                CommonApi().showDoc(this@RegistFrgmt, linkData!!.toInt())
            }
        })

        //加载绑定参数
        arguments?.let {
            // TYPE 1 fills wxId and TYPE 2 fills aliId; any other TYPE leaves both empty. The !!
            // throws if DATA is missing for a matching TYPE.
            if (it.getInt("TYPE") == 1) {
                wxId = it.getString("DATA")!!
            } else if (it.getInt("TYPE") == 2) {
                aliId = it.getString("DATA")!!
            }
        }
        btnRegist.enableBy(etPhone, etCode, etPwd)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCode -> {
                // An empty phone stops the click before any SMS is requested.
                if (etPhone.isEmpty()) return
                btnCode.sendSMS(this, etPhone.value())
            }
            R.id.btnRegist -> {
                if (etPhone.isEmpty()) return
                // Even a non-empty phone must pass the mobile-format check before code and
                // password are looked at.
                if (!stringHelper.isMobile(etPhone.value())) {
                    XToast.show("请输入正确的手机号")
                    return
                }
                // both fields are checked so each can report its own emptiness
                if (etCode.isEmpty() or etPwd.isEmpty()) return
                val callback = MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true)
                callback.success {
                    JsonObj(it) {
                        showMsg()
                        // The user's phone and password are saved, and the screen popped, only
                        // when the response status is OK; showMsg runs first in either case.
                        statusOK {
                            user.phone = etPhone.value()
                            user.pwd = etPwd.value()
                            UserHelper.getInstance().save()
                            pop()
                        }
                    }
                }

                // tag(this) ties the request to this fragment.
                MyHttp.url("land/userRegister")
                        .params("mobile", etPhone.value())
                        .params("password", etPwd.value())
                        .params("code", etCode.value())
                        .params("invitation_code", etInvite.value())
                        .params("alipay", aliId)
                        .params("wechat", wxId)
                        .tag(this).execute(callback)

                // The keyboard is hidden as soon as the request is queued, without waiting for the
                // response.
                AppHelper.getInstance().hideSoftInput(v)
            }
        }
    }
}
