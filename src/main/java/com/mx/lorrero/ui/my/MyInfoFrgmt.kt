/*
 * Lets the signed-in user edit their profile, filling the form from `user` and writing changes
 * back to the server. Sex and birthday come from picker dialogs, and the save action posts them to
 * user/profile. A portrait change runs as a chain: pick an image, fetch storage credentials from
 * common/upload, upload the file off the main thread, then register the returned address with
 * user/portrait. The shared `user` object is changed only after the server answers with an OK
 * status. Each success also sets `RESULT_OK` as the fragment result for the caller.
 */
package com.mx.lorrero.ui.my

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.isEmpty
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.ui.widget.dialog.DialogPickerBirthday
import com.mx.lorrero.ui.widget.dialog.DialogSexPicker
import com.mx.lorrero.utils.ImagePicker
import com.mx.lorrero.utils.OSSUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.my_info.*

import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.exkt.value
import vc.xandroid.core.utils.AppHelper
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.xlog.XLog

class MyInfoFrgmt : BaseFrgmt(), View.OnClickListener {
    override fun layoutId() = R.layout.my_info
    /**
     * Each hint is cleared only when a stored value exists, so empty fields keep their placeholder
     * text.
     */
    override fun init(savedInstanceState: Bundle?) {
        titleAndBack("个人资料")
        topBar.rightTitleText("保存").rightTitleColor(getColorEx(R.color.textGray)).rightTitleOnClick {
            updateData()
        }
        val icon = user.icon
        if (icon.isNotEmpty()) {
            ivIcon.loadCircle(icon)
        }
        if (user.nickName.isNotEmpty()) {
            etNickName.setText(user.nickName)
        }
        if (user.sex.isNotEmpty()) {
            tvSex.hint = ""
            tvSex.text = user.sex
        }
        if (user.birthday.isNotEmpty()) {
            tvBirthday.hint = ""
            tvBirthday.text = user.birthday
        }
        tvPhone.text = user.phone
        btnSex.setOnClickListener(this)
        btnBirthday.setOnClickListener(this)
        ivIcon.setOnClickListener(this)

        // Reading `dialogPicker` here creates the lazy dialog during `init`, so the sex listener
        // is set once, before any click can show it.
        dialogPicker.onSelected {
            tvSex.hint = ""
            tvSex.text = it.name
        }
    }
    /**
     * Nothing is sent while the nickname field is empty.
     */
    private fun updateData(){
        if (etNickName.isEmpty()){
            return
        }
     // Sex is sent as 1 only when the label reads exactly "男"; any other text, an unpicked field
     // included, sends 2. Birthday goes out as the label's raw text.
     MyHttp.url("user/profile").params(ParamsFields.NAME,etNickName.value()).params(ParamsFields.SEX,if (tvSex.text == "男") 1 else 2).params(ParamsFields.BIRTHDAY,tvBirthday.text).tag(this).execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).also { callback ->
        callback.success { response ->
            response.JsonObj {
                // `showMsg` runs before the status check, so the server's message appears whether
                // or not the save succeeded.
                showMsg(this)
                statusOK {
                    // Local fields are copied from the form only after an OK status, then the
                    // fragment closes.
                    user.nickName = etNickName.value()
                    user.sex =  tvSex.text.toString()
                    user.birthday = tvBirthday.text .toString()
                    setFragmentResult(Activity.RESULT_OK)
                    pop()
                }
            }
        }
    })
    }
    /**
     * Both dialogs are built from `activity` on first use and reused afterwards.
     */
    private val dialogPicker by lazy { DialogSexPicker(activity) }
    private val dialogPickerBirthday by lazy { DialogPickerBirthday(activity) }
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSex -> {
                AppHelper.getInstance().hideSoftInput(btnSex)
                dialogPicker.show()
            }
            R.id.btnBirthday -> {
                AppHelper.getInstance().hideSoftInput(btnSex)
                // The birthday listener is registered again on every click, just before the dialog
                // is shown.
                dialogPickerBirthday.onSelected {
                    tvBirthday.hint = ""
                    tvBirthday.text = it
                }.show()
            }
            // Only the first picked file is used; user.icon changes only to the address that
            // user/portrait returns.
            R.id.ivIcon ->ImagePicker(this).start {  }.success {list->
                val path = list[0].absolutePath
                // fetch temporary OSS credentials, upload the picked image, then save its URL as the portrait
                MyHttp.url("common/upload").tag(this).execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).also { callback ->
                    callback.success { json ->
                        json.JsonObj {
                            statusOK {
                                // The temporary credentials are read from the response's "data"
                                // object using the key names the server returns.
                                val dataBean = OSSUtils.DataBean()
                                val jsonObject = json.getJSONObject("data")
                                dataBean.accessKeyId = jsonObject.getString("AccessKeyId")
                                dataBean.accessKeySecret = jsonObject.getString("AccessKeySecret")
                                dataBean.bucket = jsonObject.getString("bucket")
                                dataBean.endpoint = jsonObject.getString("endpoint")
                                dataBean.securityToken = jsonObject.getString("SecurityToken")
                                dataBean.expiration = jsonObject.getInteger("Expiration")
                                // The blocking upload runs on an io thread and emits the resulting
                                // URL once. The fragment's view is checked when that URL arrives,
                                // before the switch to the main thread, so the portrait call is
                                // skipped if the view is already gone.
                                Observable.create(ObservableOnSubscribe<String> { emitter ->
                                    emitter.onNext(OSSUtils(dataBean).uploadfile(path, activity))
                                    // A single value, then completion; an exception from the
                                    // upload reaches the error consumer, which shows a failure
                                    // toast.
                                    emitter.onComplete()
                                }).takeWhile { view != null }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { url ->
                                    MyHttp.url("user/portrait").params("portrait", url).tag(this).execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).also { portraitCallback ->
                                        portraitCallback.success { data ->
                                            data.JsonObj {
                                                statusOK {
                                                    XLog.i("调试"+data.toString())
                                                    // The saved portrait address is the string under
                                                    // "data" in the user/portrait response, not the URL
                                                    // that was uploaded.
                                                    val icon = data.getString("data")
                                                    user.icon = icon
                                                    ivIcon.loadCircle(icon)
                                                    setFragmentResult(Activity.RESULT_OK)
                                                }
                                                // Shown for every status, after the OK-only update
                                                // above.
                                                showMsg(this)
                                            }
                                        }
                                    })
                                }, Consumer { it.printStackTrace(); XToast.show("图片上传失败") })
                            }
                        }
                    }
                })
            }.error {   }.start()
        }
    }
}
