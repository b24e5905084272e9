/*
 * Requests an SMS verification code and turns this button into a 60-second countdown. sendSMS sets
 * up the callback first, then sends the request tagged with the fragment. A success that passes
 * statusOK starts an interval that updates the text and enabled state on the main thread, and the
 * countdown stops early once the fragment's view is gone.
 */
package com.mx.lorrero.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.showMsg
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.widget.text.AlphaButtonView

/**
 * Description:发送验证码倒计时文字
 */
class VerificationCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AlphaButtonView(context, attrs, defStyleAttr) {

    /**
     * Holds the background from construction time, which is put back when the countdown ends.
     */
    var bg: Drawable? = background

    override fun setTextColor(color: Int) {
        super.setTextColor(color)
    }

    /**
     * 发送验证码 开始倒计时
     * @param frgmt 传入用于网络框架取消请求  与控制取消操作
     * @param phone 手机号码
     */
    fun sendSMS(frgmt: BaseFrgmt, phone: String) {
        val callback = MyJsonCallback<JSONObject>(JSONObject::class.java, true)
        callback.success { data ->
            JsonObj(data) {
                showMsg(this)
                statusOK {
                    // take(61) yields 0 to 60 and map gives 60 - it, so the label shows 60s at
                    // once and reaches 0s after 60 seconds.
                    Observable.interval(0, 1, TimeUnit.SECONDS)
                            .take(61)
                            .takeWhile { frgmt.view != null }
                            .map { 60 - it }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Observer<Long> {
                                // This also runs when takeWhile stops early, so the button is
                                // re-enabled even then; the saved background is only restored
                                // while the view still exists.
                                override fun onComplete() {
                                    if (bg != null && frgmt.view != null) {
                                        setBackgroundDrawable(bg)
                                    }
                                    isEnabled = true
                                    text = "获取验证码"
                                }

                                override fun onSubscribe(d: Disposable) {
                                    isEnabled = false
                                }

                                override fun onNext(l: Long) {
                                    text = "重新获取(" + l + "s)"
                                }

                                override fun onError(e: Throwable) {}
                            })

                }
            }

        }
        // The fragment tag lets the HTTP layer cancel this request along with the fragment.
        MyHttp.url("common/verificationCode")
                .tag(frgmt)
                .params("mobile", phone)
                .params("identity", 0)
                .execute(callback)

    }
}
