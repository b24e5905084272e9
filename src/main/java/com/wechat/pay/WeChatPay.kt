/*
 * Drives a WeChat payment from a fragment and reports the result through callbacks. The
 * constructor builds the IWXAPI from the WXPAY_APP_ID manifest meta-data and subscribes to
 * EventWeChatPay on RxBus. Callers then chain paySuccess, payError, payCancel and, optionally,
 * addExtraData before calling start. start checks the installed WeChat's supported API level,
 * builds a PayReq from the order JSON and sends it. WeChatLoginActivity later posts the outcome,
 * which the subscription routes to the matching listener.
 */
package com.wechat.pay

import android.os.Bundle

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.XToast
import vc.xandroid.core.utils.AppHelper
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.core.utils.rxbus.RxBus

class WeChatPay(
        private val frgmt: XBaseFragment
) {

    private var payReq: PayReq? = null
    private var bundle: Bundle? =
            AppHelper.getInstance().getManifestApplicationBundle()
    private var appId: String? = null

    private var api: IWXAPI? = null

    init {
        if (bundle != null) {
            appId = bundle?.getString("WXPAY_APP_ID")
            if (null == appId) {
                XToast.show("请在AndroidManifest文件中配置WXPAY_APP_ID")
            } else {
                api = WXAPIFactory.createWXAPI(frgmt.activity, appId)
            }
        } else {
            XToast.show("请在AndroidManifest文件中配置meta-data")
        }
        // Subscribing here means the object must be built after the fragment's view exists, since
        // view!! throws otherwise; the stream lives only while that view does.
        RxBus.asObservable(EventWeChatPay::class.java, false, 0)
                .takeWhile(RxBusViewPredicate(frgmt))
                .bindToLifecycle(frgmt.view!!)
                .subscribe {
                    // Status values other than the three constants fall to the empty else branch
                    // and are ignored.
                    when (it.status) {
                        EventWeChatPay.ON_WX_PAY_SUCCESS -> paySuccessListener.invoke()
                        EventWeChatPay.ON_WX_PAY_ERROR -> payErrorListener.invoke()
                        EventWeChatPay.ON_WX_PAY_CANCEL -> payCancelListener.invoke()
                        else -> {
                        }
                    }
                }
    }

    /**
     * Each listener is lateinit, so it has to be set before an event with its status arrives.
     */
    private lateinit var paySuccessListener: () -> Unit

    private lateinit var payErrorListener: () -> Unit

    private lateinit var payCancelListener: () -> Unit

    /**
     * Each setter returns this for chaining, e.g.
     * WeChatPay(f).paySuccess{}.payError{}.payCancel{}.start(json).
     */
    fun paySuccess(listener: () -> Unit): WeChatPay {
        paySuccessListener = listener
        return this
    }

    fun payError(listener: () -> Unit): WeChatPay {
        payErrorListener = listener
        return this
    }

    fun payCancel(listener: () -> Unit): WeChatPay {
        payCancelListener = listener
        return this
    }


    /**
     * A key name in the order JSON, not the extData value itself; while null, extData stays "app
     * data".
     */
    var extraData: String? = null

    fun addExtraData(extraData: String): WeChatPay {
        this.extraData = extraData
        return this
    }

    fun start(jsonWrapper: JsonWrapper) {
        // Returns with a toast when wxAppSupportAPI is below 0x22000001; reaching this line also
        // needs api, which is null when the manifest lacks the app id.
        if (api!!.wxAppSupportAPI < 0x22000001) {
            XToast.show("未安装微信或微信版本过低,请先下载安装")
            return
        }
        parsePayReq(jsonWrapper)
        // payReq is rebuilt from jsonWrapper on every start.
        api!!.sendReq(payReq)
    }

    /**
     * Fills payReq from the order fields in jsonWrapper; if an extraData key is set, that key's
     * value is the request's extData.
     */
    private fun parsePayReq(jsonWrapper: JsonWrapper): WeChatPay {
        val request = PayReq()
        request.appId = jsonWrapper.getString("appid")
        request.partnerId = jsonWrapper.getString("partnerid")
        request.prepayId = jsonWrapper.getString("prepayid")
        request.nonceStr = jsonWrapper.getString("noncestr")
        request.timeStamp = jsonWrapper.getString("timestamp")
        request.packageValue = jsonWrapper.getString("package")
        request.sign = jsonWrapper.getString("sign")
        // Default extData, used when no extraData key has been set.
        request.extData = "app data"
        if (extraData != null) {
            // The key stays as set, so every parse looks up the same key.
            request.extData = jsonWrapper.getString(extraData!!)
        }
        // Stored in the field so start can send it right after parsing.
        payReq = request
        return this
    }

}
