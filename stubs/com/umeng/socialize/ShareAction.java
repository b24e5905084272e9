// Stand-in for the UMeng share SDK's com.umeng.socialize.ShareAction (no WeChat here): share()
// tells its listener, on the main looper, that the share started and then how it ended: cancelled
// by the user unless a test sets nextShared (true: shared, false: failed); an error when no
// platform or page URL was given.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    /** Test hook: how the next share ends (true shared, false failed), then cleared; unset means cancelled. */
    public static Boolean nextShared;

    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        final Boolean shared = nextShared;
        nextShared = null;
        // With no callback this stub does nothing, while the SDK still shares.
        if (l == null) return;
        final String missing = p == null ? "no platform" : web == null || web.toUrl() == null || web.toUrl().isEmpty() ? "no url" : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onStart(p);
            if (missing != null) l.onError(p, new Throwable(missing));
            else if (shared == null) l.onCancel(p);
            else if (shared) l.onResult(p);
            else l.onError(p, new Throwable("share to " + p + " failed"));
        });
    }
}
