// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.openapi.WXAPIFactory (no WeChat app
// here). The static fields are the "phone": which WeChat is installed, and how the user answers
// the next request (see StandInWXAPI).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    /** The installed WeChat's API level; 0 means WeChat is not installed. Default: one that can pay. */
    public static int wxAppSupportAPI = 0x27000D00;
    /** Test hook: the errCode (BaseResp.ErrCode) the next payment answers with, then cleared; unset means the user cancels. */
    public static Integer nextPayErrCode;
    /** Test hook: the code the next sign-in answers with, then cleared; unset means the user cancels. */
    public static String nextAuthCode;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }
}
