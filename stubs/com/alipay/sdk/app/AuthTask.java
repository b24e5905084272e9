// Stand-in for the Alipay SDK's com.alipay.sdk.app.AuthTask (no sign-in service here): the user
// cancels (resultStatus 6001) unless a test or run hands an auth code in nextAuthCode, which the
// next authV2 answers with. The result map is shaped as the SDK's: resultStatus, result, memo.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    /** Hook: the auth code of the account the user signs in with on the next authV2, then cleared. */
    public static String nextAuthCode;

    /**
     * The activity is ignored; the SDK's AuthTask opens its sign-in page from it.
     */
    public AuthTask(Activity activity) {
    }

    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String code = nextAuthCode;
        nextAuthCode = null;
        String status = code != null ? "9000" : "6001";
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", code == null ? "" : "success=true&result_code=200&app_id=" + PayTask.param(authInfo, "app_id")
                + "&auth_code=" + code + "&scope=" + PayTask.param(authInfo, "scope") + "&target_id=" + PayTask.param(authInfo, "target_id"));
        result.put("memo", PayTask.memo(status));
        return result;
    }
}
