/*
 * Subclasses collect headers and params through the chained setters and supply generateRequest.
 * Each setter returns this cast to R, so a chain keeps the subclass type. execute runs onStart and
 * generateRequest on the main thread and enqueues the call on a shared OkHttp client. It converts
 * the body on OkHttp's worker thread and hands the result to deliver, which calls onSuccess or
 * onError and then onFinish on the main thread. A failure while building, a network error, a
 * non-2xx status or a conversion error all arrive as an error Response.
 */
package vc.xandroid.core.http.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import vc.xandroid.core.http.okgo.callback.AbsCallback;
import vc.xandroid.core.http.okgo.model.Response;

/**
 * A request builder: headers, params (a repeated key replaces the earlier value; a null value is
 * dropped), a tag the callback can read, and the flag that lets the callback show the loading
 * state of the tagged fragment's status layout.
 */
public abstract class Request<T, R extends Request> {
    /**
     * One client serves every request, so all calls share its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected final String url;
    protected final Headers.Builder headers = new Headers.Builder();
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private Object tag;
    private boolean showLoadingStatus = true;

    public Request(String url) {
        this.url = url;
    }

    protected abstract okhttp3.Request generateRequest();

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        // set replaces any earlier header of the same name; a null value leaves the headers
        // untouched.
        if (value != null) headers.set(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, Object value) {
        // Values are stored as text, so params("n", 5) keeps "5"; a later put with the same key
        // overwrites the value but keeps the key's original position.
        if (value != null) params.put(key, String.valueOf(value));
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public Object getTag() {
        return tag;
    }

    @SuppressWarnings("unchecked")
    public R isShowLoadingStatus(boolean show) {
        this.showLoadingStatus = show;
        return (R) this;
    }

    public boolean isShowLoadingStatus() {
        return showLoadingStatus;
    }

    /**
     * Sends the request off the main thread; onStart runs before sending (on the main thread), the
     * body is converted on the worker, and the result and onFinish are posted to the main thread.
     */
    public void execute(final AbsCallback<T> callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                final okhttp3.Request request;
                try {
                    // A throw here still reaches the callback as an error with no raw response,
                    // followed by onFinish; nothing is sent.
                    request = generateRequest();
                } catch (Throwable e) {
                    deliver(callback, Response.<T>error(e, null));
                    return;
                }
                CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliver(callback, Response.<T>error(e, null));
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response raw) {
                        Response<T> result;
                        try {
                            // Only 2xx statuses are converted; a 404, for example, becomes an
                            // IllegalStateException reading "HTTP 404" plus the reason phrase,
                            // with the raw response attached.
                            if (raw.isSuccessful()) {
                                result = Response.success(callback.convertResponse(raw), raw);
                            } else {
                                result = Response.error(new IllegalStateException("HTTP " + raw.code() + " " + raw.message()), raw);
                            }
                        } catch (Throwable e) {
                            result = Response.error(e, raw);
                        } finally {
                            // The raw response is closed before delivery, so callbacks can still
                            // read its status and headers but not its body.
                            raw.close();
                        }
                        deliver(callback, result);
                    }
                });
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) callback.onSuccess(response);
                else callback.onError(response);
                callback.onFinish();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        // Runs inline when already on the main thread, so onStart fires before execute returns;
        // otherwise the work is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
