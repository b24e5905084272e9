package vc.xandroid.core.http.okgo.callback;

import vc.xandroid.core.http.okgo.model.Progress;
import vc.xandroid.core.http.okgo.model.Response;
import vc.xandroid.core.http.okgo.request.base.Request;

/**
 * Receives one request's events: onStart, then convertResponse on a worker thread, then
 * onSuccess or onError, then onFinish, all but convertResponse on the main thread.
 */
public abstract class AbsCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onCacheSuccess(Response<T> response) {
    }

    /**
     * Also receives conversion failures and non-2xx statuses; the default ignores them.
     */
    public void onError(Response<T> response) {
    }

    /**
     * Runs after onSuccess or onError in every outcome, including a request that could not be
     * built.
     */
    public void onFinish() {
    }

    public void uploadProgress(Progress progress) {
    }

    /** Turns the raw response into the body type; runs on the worker thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
