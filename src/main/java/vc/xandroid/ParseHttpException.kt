package vc.xandroid

import vc.xandroid.core.XBaseApp
import vc.xandroid.core.http.okgo.model.Response
import vc.xiayu.xandroid.R
import java.io.IOException

/**
 * The message to show for a failed request: no answer at all (an IOException and no response)
 * gives the network message, an HTTP error status gives the server message with its code, and
 * anything else (a body that could not be read) the parse message.
 */
fun <T> parseHttpException(callback: Any, response: Response<T>): String {
    return when {
        // With no raw response and a non-IO exception, the next test is null, not false, so the
        // parse message is shown.
        response.rawResponse == null && response.exception is IOException ->
            XBaseApp.context.getString(R.string.http_exception_network)
        // A 2xx response that still failed, such as an unreadable body, gets the parse message.
        response.rawResponse?.isSuccessful == false -> "服务器异常(${response.code()})"
        else -> "数据解析异常"
    }
}
