package vc.xandroid.core.http.okgo.convert;

import okhttp3.ResponseBody;

/**
 * Reads the whole response body as text (charset from the Content-Type, UTF-8 by default).
 */
public class StringConvert {
    public String convertResponse(okhttp3.Response response) throws Throwable {
        // A null response or body yields null; string() reads the whole body.
        ResponseBody body = response == null ? null : response.body();
        return body == null ? null : body.string();
    }
}
