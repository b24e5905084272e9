/*
 * Settings screen: init wires every row and the logout button to one click handler and binds the
 * push checkbox to the stored user's flag. Taps open sub-pages, show documents, log out, or show a
 * call dialog for customer service. The service phone number is fetched from the server on the
 * first tap and kept in serverPhone, so later taps skip the request. Toggling the checkbox posts
 * the choice and updates the local user only when the response status is OK.
 */
package com.mx.lorrero.ui.send.settting

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.cons.PageFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.MainFrgmt
import com.mx.lorrero.ui.login.LoginFrgmt
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.ui.widget.dialog.DialogCallServer
import com.mx.lorrero.utils.CommonApi
import com.mx.lorrero.utils.UserHelper
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.widget.text.ItemLabelView

/**
 * 设置中心
 */
class SettingFrgmt:BaseFrgmt(), View.OnClickListener {

    /**
     * Stays uninitialized until a request succeeds, so after a failed or non-OK response the next
     * tap requests again.
     */
    lateinit var serverPhone: String
    override fun onClick(v: View) {
       when(v.id){
            R.id.btnChangePhone->start<SettingChangePhoneFrgmt>()
            R.id.btnChangePwd->start<SettingChangePwdFrgmt>()
            R.id.btnSuggest->start<SettingSuggestFrgmt>()
            R.id.btnClause->start<SettingClauseFrgmt>()
            R.id.btnAboutUs->CommonApi().showDoc(this,7)
            R.id.btnQuestion->CommonApi().showDoc(this,2)
            R.id.btnLoginOut->{
                UserHelper.getInstance().loginOut()
                // loginOut runs before navigating to LoginFrgmt, which is started with a pop back
                // to MainFrgmt.
                startWithPopTo<LoginFrgmt>(MainFrgmt::class.java,true)
            }
            R.id.btnServer->{
                if(::serverPhone.isInitialized){
                    DialogCallServer(activity).content(serverPhone).show()
                }else{
                    // 首次点击时从服务端获取客服电话
                    MyHttp.url("common/getSetting").tag(this)
                        .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java,true).success { JsonObj(it) {
                            statusOK {
                                JsonObj("data"){
                                    // Assigned only inside statusOK and the data object, so the
                                    // dialog appears only when a number was read.
                                    serverPhone = getString(JsonFields.CONTACT_NUMBER)
                                    DialogCallServer(activity).content(serverPhone).show()
                                }
                            }
                        }})
                }
            }
        }
    }


    override fun init(bundle: Bundle?) {
        titleAndBack("设置中心")
        findViewById<ItemLabelView>(R.id.btnChangePhone).setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnChangePwd).setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnQuestion).setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnClause).setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnAboutUs).setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnServer).setOnClickListener(this)
        findViewById<ItemLabelView>(R.id.btnSuggest).setOnClickListener(this)
        findViewById<Button>(R.id.btnLoginOut).setOnClickListener(this)

        //推送设置
        val cbMsgSwitch = findViewById<CheckBox>(R.id.cbMsgSwitch)
        // The checkbox state is set before the listener is attached, so loading the stored value
        // does not send a request; getUser() must be non-null here.
        cbMsgSwitch.isChecked = getUser()!!.pushEnabe
        cbMsgSwitch.setOnCheckedChangeListener { _, isChecked ->
            pushSetting(isChecked)
        }

    }
    private fun pushSetting(isChecked: Boolean) {
        // The flag is inverted for the server: checked sends MESSAGE=0, unchecked sends 1.
        MyHttp.url("user/setting").params(PageFields.MESSAGE,if(isChecked) 0 else 1).tag(this)
            .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java,true).success { JsonObj(it) {
                statusOK {
                   UserHelper.getInstance().get()!!.pushEnabe = isChecked
                }
                // Runs whether or not the status is OK, so the user sees the server's message
                // either way.
                showMsg(this)
            }})
    }

    override fun layoutId(): Int = R.layout.send_setting
}
