/*
 * Sends a WeChat authorization request from a fragment's activity. The constructor reads
 * WXPAY_APP_ID from the application's manifest meta-data and builds the IWXAPI. When the bundle or
 * the key is absent, it shows a toast instead. start then sends a SendAuth request with scope
 * snsapi_userinfo.
 */
package com.wechat.pay

import android.os.Bundle

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.XToast
import vc.xandroid.core.utils.AppHelper

class WeChatLogin(
        private val frgmt: XBaseFragment
) {

    private var bundle: Bundle? =
            AppHelper.getInstance().getManifestApplicationBundle()
    private var appId: String? = null

    /**
     * Stays null unless both the meta-data bundle and WXPAY_APP_ID exist, and start dereferences
     * it with !!.
     */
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
    }

    fun start() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "none"
        api!!.sendReq(req)
    }

}
