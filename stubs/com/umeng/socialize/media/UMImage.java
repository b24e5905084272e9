// Stand-in for the UMeng share SDK's com.umeng.socialize.media.UMImage: an image by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
