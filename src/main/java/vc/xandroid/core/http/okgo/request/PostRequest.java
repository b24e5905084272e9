/*
 * Supplies generateRequest for Request.execute: the params map becomes a URL-encoded form body
 * posted to url with the built headers.
 */
package vc.xandroid.core.http.okgo.request;

import java.util.Map;

import okhttp3.FormBody;
import vc.xandroid.core.http.okgo.request.base.Request;

/**
 * A POST whose params go out as an application/x-www-form-urlencoded form.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest() {
        FormBody.Builder form = new FormBody.Builder();
        // Fields go out in the order their keys were first added; a replaced value keeps its key's
        // place.
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return new okhttp3.Request.Builder().url(url).headers(headers.build()).post(form.build()).build();
    }
}
