/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the incoming intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this handler. onResp turns pay
 * responses into EventWeChatPay posts on RxBus, where WeChatPay's subscription picks them up, and
 * then closes the activity. The app id comes from the same WXPAY_APP_ID manifest meta-data that
 * WeChatPay and WeChatLogin read. The class is open, so an app can subclass it.
 */
package com.wechat.pay

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import vc.xandroid.core.XToast
import vc.xandroid.core.utils.AppHelper
import vc.xandroid.core.utils.rxbus.RxBus

open class WeChatLoginActivity : AppCompatActivity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = AppHelper.getInstance().getManifestApplicationBundle()
        if (bundle != null) {
            val appId = bundle.getString("WXPAY_APP_ID")
            if (null == appId) {
                XToast.show("请在AndroidManifest文件中配置WXPAY_APP_ID")
                // Returning here skips creating api and handling this intent; the activity stays
                // open.
                return
            }
            api = WXAPIFactory.createWXAPI(this, appId)
            api.handleIntent(intent, this)
        } else {
            XToast.show("请在AndroidManifest文件中配置meta-data")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    // 微信发送的请求将回调到onReq方法
    override fun onReq(baseReq: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Only pay responses (COMMAND_PAY_BY_WX) post a pay event; errors other than
        // cancel map to ON_WX_PAY_ERROR.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> RxBus.post(EventWeChatPay(EventWeChatPay.ON_WX_PAY_SUCCESS))
                BaseResp.ErrCode.ERR_USER_CANCEL -> RxBus.post(EventWeChatPay(EventWeChatPay.ON_WX_PAY_CANCEL))
                else -> RxBus.post(EventWeChatPay(EventWeChatPay.ON_WX_PAY_ERROR))
            }
        }
        // finish runs after every response, pay or not, so the activity closes after any callback.
        finish()
    }
}
