/*
 * Runs an Alipay authorization through the SDK's AuthTask and reports the outcome to callbacks the
 * caller supplies. Each auth overload builds a one-item RxJava Observable whose body calls authV2
 * on the io scheduler. The result is then delivered on the main thread and routed to the success
 * listener or the error listener. The listeners are optional lateinit fields, set by the chained
 * authSuccess and authError setters. If auth is called on the main thread, the setters can be
 * chained after it, because delivery is posted to the main looper. hasApplication is a separate
 * check for whether any activity handles the alipays scheme.
 */
package com.ali.auth

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import com.ali.util.OrderInfoUtil2_0
import com.alipay.sdk.app.AuthTask
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import vc.xandroid.XFrgment
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.xlog.XLog

/**
 * frgmt supplies the activity that AuthTask and the package manager need.
 */
class AliAuth(val frgmt: XFrgment) {
    companion object {
        /**
         * These values are passed as authType to buildAuthInfoMap in the four-argument auth, where
         * AUTH_LOGIN is the default.
         */
        const val AUTH_ZM = 1
        const val AUTH_LOGIN = 2
    }


    /**
     * Stays uninitialized until its setter runs; every use checks isInitialized first, so a
     * missing listener is skipped without error.
     */
    private lateinit var authSuccessListener: (String) -> Unit?
    private lateinit var authErrorListener: (String?) -> Unit?

    fun auth(authInfo: String): AliAuth {
        // The cast runs synchronously and shadows the property, so a fragment of another type
        // throws here before anything is subscribed.
        val frgmt = frgmt as XBaseFragment
        Observable.create(object : ObservableOnSubscribe<Any> {
            override fun subscribe(emitter: ObservableEmitter<Any>) {
                val authTask = AuthTask(this@AliAuth.frgmt.activity)
                // authV2 returns its result map directly, which is why this body runs under
                // subscribeOn(Schedulers.io()) and not on the caller's thread.
                val result = authTask.authV2(authInfo, true)
                emitter.onNext(AuthResult(result, true))
                emitter.onComplete()
            }
        }).takeWhile(object : Predicate<Any> {
            // Drop the result once the fragment's view is gone
            override fun test(t: Any): Boolean {
                // A false test ends the stream quietly: neither listener is called, not even the
                // error one.
                return frgmt.view != null
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Any> {
                    override fun accept(value: Any) {
                        val result = value as AuthResult
                        // Success needs both checks to pass. For example, status "9000" with any
                        // code other than "200" goes to the error listener. Both listeners receive
                        // authCode.
                        if (TextUtils.equals(result.resultStatus, "9000") && TextUtils.equals(result.resultCode, "200")) {
                            if (::authSuccessListener.isInitialized) {
                                authSuccessListener(result.authCode)
                            }
                        } else if (::authErrorListener.isInitialized) {
                            authErrorListener(result.authCode)
                        }
                    }

                }, object : Consumer<Throwable> {
                    // A thrown failure goes to the error listener, with no auth code.
                    override fun accept(error: Throwable) {

                        error.printStackTrace()
                        if (::authErrorListener.isInitialized) authErrorListener(null)
                    }
                })

        return this
    }


    @Deprecated("The private key must not ship with the app: sign the auth string on the server and call auth(authInfo).")
    fun auth(authType: Int = AUTH_LOGIN, pId: String, appId: String, privateKey: String): AliAuth {
        val frgmt = frgmt as XBaseFragment
        Observable.create(object : ObservableOnSubscribe<Any> {
            override fun subscribe(emitter: ObservableEmitter<Any>) {
                // Builds and signs the request fields on the io thread with the given private key.
                val authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(authType, pId, appId, appId, true)
                val orderParam = OrderInfoUtil2_0.buildOrderParam(authInfoMap)
                val sign = OrderInfoUtil2_0.getSign(authInfoMap, privateKey, true)
                // The final string is the order parameters, then "&", then whatever getSign
                // returned.
                val authInfo = "$orderParam&$sign"
                val authTask = AuthTask(this@AliAuth.frgmt.activity)
                val result = authTask.authV2(authInfo, true)
                emitter.onNext(AuthResult(result, true))
                emitter.onComplete()
            }
        }).takeWhile(object : Predicate<Any> {
            // Drop the result once the fragment's view is gone
            override fun test(t: Any): Boolean {
                return frgmt.view != null
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Any> {
                    override fun accept(value: Any) {
                        val result = value as AuthResult
                        val resultStatus = result.resultStatus
                        // Logs the status before branching; the later logs mark which branch ran.
                        XLog.i("xxxxx1" + resultStatus)
                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(result.resultCode, "200")) {
                            XLog.i("xxxxx2  " + resultStatus)
                            if (::authSuccessListener.isInitialized) {
                                authSuccessListener(result.authCode)
                            }
                        } else if (::authErrorListener.isInitialized) {
                            XLog.i("xxxxx3  " + result.authCode + "  " + ::authErrorListener.isInitialized)
                            authErrorListener(result.authCode)
                        }
                    }

                }, object : Consumer<Throwable> {
                    // As in the other overload, a thrown failure reaches the error listener with
                    // null.
                    override fun accept(error: Throwable) {
                        error.printStackTrace()
                        if (::authErrorListener.isInitialized) authErrorListener(null)
                    }
                })

        return this
    }


    /**
     * Returns this so calls can be chained; calling it again replaces the earlier listener.
     */
    fun authSuccess(listener: (String) -> Unit?): AliAuth {
        authSuccessListener = listener
        return this
    }

    fun authError(listener: (String?) -> Unit?): AliAuth {
        authErrorListener = listener
        return this
    }


    fun hasApplication(): Boolean {
        val packageManager = frgmt.activity.packageManager
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("alipays://")
        val list = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
        return list != null && list.size > 0
    }




}
