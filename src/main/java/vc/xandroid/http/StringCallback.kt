/*
 * Delivers raw response text to lambda listeners. convertResponse reads the body with
 * StringConvert and closes the response. onSuccess hands the body to the success listener. onError
 * always toasts the parsed message and then passes it to the error listener. Both listeners are
 * lateinit, so success and error must be called before the request completes.
 */
package vc.xandroid.http

import vc.xandroid.core.XToast
import vc.xandroid.core.http.okgo.callback.AbsCallback
import vc.xandroid.core.http.okgo.convert.StringConvert
import vc.xandroid.core.http.okgo.model.Response
import vc.xandroid.parseHttpException

open class StringCallback() : AbsCallback<String>() {
    private val convert = StringConvert()
    protected lateinit var successListener: (data: String) -> Unit//请求成功返回json
    protected lateinit var errorListener: (error: String) -> Unit

    fun success(listener: (data: String) -> Unit): Unit {
        successListener = listener
    }

    fun error(listener: (error: String) -> Unit): Unit {
        errorListener = listener
    }

    override fun onSuccess(response: Response<String>?) {
        if (response != null) {
            successListener(response.body())
        }
    }

    override fun onError(response: Response<String>) {
        val msg = parseHttpException(this, response)
        XToast.show(msg)
        errorListener(msg)
    }

    override fun convertResponse(response: okhttp3.Response?): String {
        val s = convert.convertResponse(response)
        // The response is closed only after the text has been read, which releases its connection.
        response?.close()
        return s
    }
}
