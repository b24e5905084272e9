/*
 * Lets the user change their account phone number. It shows the current number masked, sends an
 * SMS code to a new number, then submits the number and code to the server. Both buttons first run
 * check(). The stored user phone changes only after the server reports success.
 */
package com.mx.lorrero.ui.send.settting

import android.os.Bundle
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.isEmpty
import com.mx.lorrero.ui.showMsg
import kotlinx.android.synthetic.main.setting_change_phone.*
import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.value
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.StringHelper

/**
 * @ClassName SettingChangePhoneFrgmt
 *
 */
class SettingChangePhoneFrgmt : BaseFrgmt() {

    /**
     * Created on first use, inside check().
     */
    private val stringHelper by lazy { StringHelper() }


    override fun layoutId() = R.layout.setting_change_phone


    override fun init(bundle: Bundle?) {
        titleAndBack("修改手机号")
        // mask the middle four digits of the current phone number
        tvPhone.text = user.phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")

        // The code goes to the new number typed in etPhone, not the current one.
        btnCode.onClick {
            if (check()) {
                btnCode.sendSMS(this@SettingChangePhoneFrgmt, etPhone.value())
            }
        }

        btnOk.onClick {
            // Submitting also needs a non-empty code field.
            if (check() && !etCode.isEmpty()) {
                MyHttp.url("user/phone")
                        .params("mobile", etPhone.value())
                        .params(ParamsFields.CODE, etCode.value())
                        .tag(this@SettingChangePhoneFrgmt)
                        .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).apply {
                            success {
                                JsonObj(it) {
                                    statusOK {
                                        // The local number is updated only inside statusOK, so a
                                        // rejected change keeps the old number. Then pop() leaves
                                        // the screen.
                                        user.phone = etPhone.value()
                                        pop()
                                    }

                                    // This runs after statusOK whatever the status, so the
                                    // server's message shows on success and failure alike.
                                    showMsg()
                                }
                            }
                        })
            }
        }
    }

    internal fun check(): Boolean {
        // An empty field fails here without the toast below.
        if (etPhone.isEmpty()) {
            return false
        }
        if (!stringHelper.isMobile(etPhone.value())) {
            XToast.show("请输入正确的手机号")
            return false
        }
        return true
    }
}
