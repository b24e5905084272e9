// Stand-in for the UMeng share SDK's com.umeng.socialize.UMShareAPI (no WeChat here):
// getPlatformInfo signs in with the account a test or run hands it in nextAccount (its fields,
// e.g. uid, name), else the user cancels; the listener hears it on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** Hook: the account the next getPlatformInfo answers with, then cleared; unset means cancelled. */
    public static Map<String, String> nextAccount;

    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /**
     * The activity is ignored; no sign-in screen opens, unlike the SDK.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> account = nextAccount == null ? null : new HashMap<>(nextAccount);
        nextAccount = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (account == null) listener.onCancel(platform, ACTION_GET_PROFILE);
            else listener.onComplete(platform, ACTION_GET_PROFILE, account);
        });
    }
}
