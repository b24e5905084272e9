package vc.xandroid.core.http.okgo.model;

/**
 * The outcome of one request: the converted body on success, or the failure (network error,
 * HTTP status other than 2xx, conversion error) with the raw response when there was one.
 */
public final class Response<T> {
    private final T body;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    private Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        // The body may be null even on success, if the converter returned null.
        return new Response<>(body, null, rawResponse);
    }

    public static <T> Response<T> error(Throwable exception, okhttp3.Response rawResponse) {
        // The body is always null on error.
        return new Response<>(null, exception, rawResponse);
    }

    public T body() {
        return body;
    }

    /** Null on success. */
    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        // Success means no exception was recorded, not any particular HTTP code.
        return exception == null;
    }

    /** The HTTP status, or -1 when no response arrived (network failure). */
    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }
}
