/*
 * Runs a payment through the blocking PayTask.payV2 call on an io thread and delivers the parsed
 * PayResult on the main thread to one of three listeners, chosen by result status. Listeners are
 * set through chained builder calls; paySuccess and payError must be set before the result
 * arrives, because only the cancel listener is checked.
 */
package com.ali.pay

import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import vc.xandroid.core.XBaseFragment

class AliPay(private val frgmt: XBaseFragment) {
    private lateinit var payErrorListener: (String) -> Unit
    private lateinit var paySuccessListener: () -> Unit
    internal lateinit var payCancelListener: () -> Unit

    fun startPay(orderInfo: String): AliPay {
        // StartPayPredicate drops the result when the fragment's view is null, so no listener runs
        // then.
        Observable.create<PayResult> {
            val payTask = PayTask(frgmt.activity)
            val result = payTask.payV2(orderInfo, true)
            val payResult = PayResult(result)
            it.onNext(payResult)
            it.onComplete()
        }.takeWhile(StartPayPredicate(frgmt))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val resultStatus = it.getResultStatus()
                    // "9000": paid, "6001": cancelled by the user
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccessListener()
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        if (::payCancelListener.isInitialized) {
                            payCancelListener()
                        }
                    } else {
                        // Every other status goes to the error listener as the raw code.
                        payErrorListener(resultStatus)
                    }
                }, StartPayErrorConsumer)
        // Returns at once; listeners fire later.
        return this
    }

    fun paySuccess(listener: () -> Unit): AliPay {
        paySuccessListener = listener
        return this
    }

    fun payError(listener: (String) -> Unit): AliPay {
        payErrorListener = listener
        return this
    }

    fun payCancel(listener: () -> Unit): AliPay {
        payCancelListener = listener
        return this
    }
}
