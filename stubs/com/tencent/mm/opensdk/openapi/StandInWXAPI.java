// Stand-in for the WeChat open SDK's IWXAPI implementation: answers requests as WeChat on a phone
// does, by starting the app's callback activity (<package>.wxapi.WXPayEntryActivity for a payment,
// <package>.wxapi.WXEntryActivity for a sign-in) with the reply in the Intent's extras;
// handleIntent reads the reply back and hands it to the handler.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

class StandInWXAPI implements IWXAPI {
    private final Context context;
    private final String appId;

    StandInWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || appId == null || WXAPIFactory.wxAppSupportAPI == 0) return false;
        BaseResp resp;
        String callback;
        if (req instanceof PayReq) {
            PayResp pay = new PayResp();
            pay.errCode = WXAPIFactory.nextPayErrCode != null ? WXAPIFactory.nextPayErrCode : BaseResp.ErrCode.ERR_USER_CANCEL;
            pay.prepayId = ((PayReq) req).prepayId;
            pay.extData = ((PayReq) req).extData;
            WXAPIFactory.nextPayErrCode = null;
            resp = pay;
            callback = ".wxapi.WXPayEntryActivity";
        } else if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = WXAPIFactory.nextAuthCode;
            auth.errCode = auth.code != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            auth.state = ((SendAuth.Req) req).state;
            WXAPIFactory.nextAuthCode = null;
            resp = auth;
            callback = ".wxapi.WXEntryActivity";
        } else {
            return false;
        }
        resp.transaction = req.transaction;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent().setClassName(context, context.getPackageName() + callback).putExtras(extras);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The reply arrives at once, from sendReq itself; with the real SDK it comes later from
        // the WeChat app.
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null) return false;
        BaseResp resp;
        switch (extras.getInt("_wxapi_command_type", -1)) {
            case ConstantsAPI.COMMAND_PAY_BY_WX: resp = new PayResp(); break;
            case ConstantsAPI.COMMAND_SENDAUTH: resp = new SendAuth.Resp(); break;
            default: return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        // Reads the static field, not the installed WeChat as the SDK does.
        return WXAPIFactory.wxAppSupportAPI;
    }
}
