/*
 * Lets a signed-in user change the password with three fields, two show/hide check boxes and a
 * confirm button. The button runs check first. It then posts the old, new and repeated passwords
 * to user/password. A successful status logs the user out and opens the login page, and the
 * response message is shown either way.
 */
package com.mx.lorrero.ui.send.settting

import android.os.Bundle
import android.text.Spannable
import android.text.Selection
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.MainFrgmt
import com.mx.lorrero.ui.isEmpty
import com.mx.lorrero.ui.login.LoginFrgmt
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.utils.UserHelper
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.value
import vc.xandroid.core.utils.JsonObj

class  SettingChangePwdFrgmt : BaseFrgmt(){


    override fun layoutId(): Int {
        return R.layout.setting_change_pwd
    }

    override fun init(savedInstanceState: Bundle?) {
        titleAndBack("修改密码")
        // Each box controls only its own field, so the two new-password fields can be shown or
        // hidden separately.
        requireView().findViewById<CheckBox>(R.id.cbNewPwd1).setOnCheckedChangeListener { _, isChecked ->
            showPwd(requireView().findViewById(R.id.etNewPwd1), isChecked)
        }
        requireView().findViewById<CheckBox>(R.id.cbNewPwd2).setOnCheckedChangeListener { _, isChecked ->
            showPwd(requireView().findViewById(R.id.etNewPwd2), isChecked)
        }
        requireView().findViewById<Button>(R.id.btnOk).onClick{
            // Nothing is sent unless every field has text; this code never compares the two new
            // passwords, it only sends both.
            if (check()){
                MyHttp.url("user/password")
                    .params(ParamsFields.OLD_PASSWORD, requireView().findViewById<EditText>(R.id.etOldPwd).value())
                    .params(ParamsFields.PASSWORD, requireView().findViewById<EditText>(R.id.etNewPwd1).value())
                    .params(ParamsFields.RE_PASSWORD,requireView().findViewById<EditText>(R.id.etNewPwd2).value())
                    .tag(this)
                    .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).apply {
                        success {
                            JsonObj(it) {
                                // 修改成功后退出登录并回到登录页
                                statusOK {
                                    // The stored login is cleared before the login page opens, so
                                    // that page starts logged out.
                                    UserHelper.getInstance().loginOut()
                                    startWithPopTo(newFragment<LoginFrgmt>(), MainFrgmt::class.java, true)
                                }
                                // This call sits outside statusOK, so the message appears on
                                // failure as well as success.
                                showMsg()
                            }
                        }
                    })
            }
        }

    }

    fun check(): Boolean {

        // The `||` chain stops at the first empty field, so only that field's message appears; an
        // empty old password skips the other two checks.
        if (requireView().findViewById<EditText>(R.id.etOldPwd).isEmpty("请输入原密码")
            || requireView().findViewById<EditText>(R.id.etNewPwd1).isEmpty("请输入新密码")
            || requireView().findViewById<EditText>(R.id.etNewPwd2).isEmpty("请输入确认密码")) {
            return false
        }
        return true
    }

    fun isLetterDigit(str: String): Boolean {

        // The pattern is anchored and needs one or more ASCII letters or digits, so "abc123"
        // passes while "abc_1" and the empty string fail.
        return Regex("^[a-z0-9A-Z]+$").matches(str)
    }

    /**
     * True makes the text readable and false masks it again, so a checked box means the password
     * is shown.
     */
    private fun showPwd(editText: EditText, visible: Boolean) {
        if (visible) {
            //设置EditText文本为可见的
            editText.transformationMethod = HideReturnsTransformationMethod
                .getInstance()
        } else {
            //设置EditText文本为隐藏的
            editText.transformationMethod = PasswordTransformationMethod
                .getInstance()
        }
        editText.postInvalidate()
        //切换后将EditText光标置于末尾
        val charSequence = editText.text
        // With eight characters the caret is set to position 8, after the last one.
        if (charSequence is Spannable) {
            Selection.setSelection(charSequence, charSequence.length)
        }
    }

}
