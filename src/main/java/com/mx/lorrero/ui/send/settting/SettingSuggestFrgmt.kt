/*
 * Collects a feedback text, a phone number and up to four pictures, then sends them in three
 * chained steps. Pressing the button first asks "common/upload" for storage credentials. It then
 * uploads each picture on an IO thread through OSSUtils and joins the returned URLs. Back on the
 * main thread, it posts text, pictures and phone to "user/feedback". The picker callbacks fill
 * etImageBtn, which the upload step later reads.
 */
package com.mx.lorrero.ui.send.settting

import android.os.Bundle
import android.view.View

import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.isEmpty
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.ui.widget.ImagesPaneView
import com.mx.lorrero.utils.ImagePicker
import com.mx.lorrero.utils.OSSUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.send_setting_suggest.*

import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.onTextChangeListener
import vc.xandroid.core.exkt.value
import vc.xandroid.core.utils.JsonObj

class SettingSuggestFrgmt : BaseFrgmt() {
    override fun init(bundle: Bundle?) {
        titleAndBack("投诉建议")
        // Updates the counter on every edit, so 12 typed characters show as "12/500".
        etContent?.onTextChangeListener {
            tvCount.text = "${it.length}/500"
        }

        btnOk.onClick {
            // When isEmpty reports no content, the click ends before any request is made.
            if (etContent.isEmpty("请输入意见和反馈"))
                return@onClick
            // Keeps the fragment itself, because inside the callback and JsonObj blocks `this`
            // refers to other receivers; the Rx chain uses it to check whether the view still
            // exists.
            val fg = this
            MyHttp.url("common/upload")
                    .tag(this)
                    .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).apply {
                        success { json ->

                            json.JsonObj {
                                //请求成功
                                statusOK {
                                    // Copies the credential fields from the response's "data"
                                    // object into one DataBean, which every OSSUtils instance
                                    // below receives.
                                    val data = OSSUtils.DataBean()
                                    val obj: JSONObject = json.getJSONObject("data")
                                    data.accessKeyId = obj.getString("AccessKeyId")
                                    data.accessKeySecret = obj.getString("AccessKeySecret")
                                    data.bucket = obj.getString("bucket")
                                    data.endpoint = obj.getString("endpoint")
                                    data.securityToken = obj.getString("SecurityToken")
                                    data.expiration = obj.getInteger("Expiration")
                                    //上传文件
                                    Observable.create<String> {
                                        var urlPic: String? = null
                                        //上传图片
                                        val uploadImages = etImageBtn.getImages()
                                        // Uploads run one after another on the IO thread, so the
                                        // URL list keeps the order of the picked pictures;
                                        // activity!! throws if the fragment is detached by then.
                                        if (uploadImages.size > 0) {
                                            val imgList = ArrayList<String>()
                                            for (i in uploadImages.indices) {
                                                imgList.add(OSSUtils(data).uploadfile(uploadImages[i], activity!!))
                                            }
                                            // With two pictures this gives "url1,url2"; with none,
                                            // urlPic stays null and becomes the empty string
                                            // below.
                                            urlPic = spliceString(imgList)
                                        }
                                        // RxJava 2 rejects null items, so "no pictures" travels as an empty string
                                        it.onNext(urlPic ?: "")
                                        // Exactly one item is emitted. The chain after this drops
                                        // it if the fragment's view is gone, so no feedback
                                        // request follows a closed screen.
                                        it.onComplete()
                                    }
                                            .takeWhile { fg.view != null }
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe ({ urlPic ->
                                                //提交信息
                                                MyHttp.url("user/feedback")
                                                        .params(ParamsFields.CONTENT, etContent.value())
                                                        .params(ParamsFields.PICTURE, if (urlPic.isEmpty()) null else urlPic)
                                                        .params(ParamsFields.PHONE, etPhone.value())
                                                        .tag(this@JsonObj)
                                                        .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).apply {
                                                            // Only a reply that passes statusOK closes the
                                                            // screen; statusError just shows the message and
                                                            // leaves the form filled in for another try.
                                                            success { json ->
                                                                json.JsonObj {
                                                                    statusOK {
                                                                        // On success the server's message is shown before
                                                                        // pop leaves this screen.
                                                                        showMsg()
                                                                        pop()
                                                                    }
                                                                    statusError {
                                                                        showMsg()
                                                                    }
                                                                }
                                                            }
                                                        })
                                            }, {
                                                // A failed upload is told to the user, and the feedback
                                                // request is not made.
                                                it.printStackTrace()
                                                XToast.show("图片上传失败")
                                            })
                                }
                            }

                        }
                    })
        }

        // Caps the pane at four pictures, the same count the picker is allowed to select.
        etImageBtn.maxcout = 4
        etImageBtn.setAddImagesClickListener(object : ImagesPaneView.AddImagesClickListener {
            override fun OnClick(view: View?) {
                ImagePicker(this@SettingSuggestFrgmt).selectCount(4).start {

                }.success {
                    // Replaces the pane's list with the absolute paths of the newly picked files
                    // rather than adding to the earlier ones.
                    etImageBtn.images = ArrayList<String>().apply {
                        it.forEach {
                            this.add(it.absolutePath)
                        }
                    }
                }.error {

                }.start()
            }
        })
    }

    /**
     * Joins the entries with commas, adding one after each entry except the last (where size - i
     * equals 1): ["a","b","c"] gives "a,b,c". An empty list gives null instead of "".
     */
    fun spliceString(strs: ArrayList<String>): String? {
        val allStr = StringBuilder()
        for (i in strs.indices) {
            allStr.append(strs.get(i))
            if (strs.size - i != 1) allStr.append(",")
        }
        return if (strs.size == 0) null else allStr.toString()
    }

    /**
     * Supplies the layout whose views (etContent, tvCount, btnOk, etPhone, etImageBtn) are reached
     * through the synthetic import.
     */
    override fun layoutId() = R.layout.send_setting_suggest
}
