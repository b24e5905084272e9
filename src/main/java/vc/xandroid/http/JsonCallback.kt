/*
 * Adapts the OkGo-style AbsCallback to Kotlin lambda listeners for JSON requests and drives a
 * MultipleStatusLayout found in the requesting fragment. onStart keeps the request and, when its
 * tag is an XBaseFragment, that fragment, so later callbacks can look up the status layout lazily.
 * convertResponse turns the body into the configured Type with fastjson. onSuccess, onCacheSuccess
 * and onError then pass the result to the matching listener and switch the layout between loading,
 * content, no-network and error views. Listeners are read at call time, so they must be registered
 * before results arrive.
 */
package vc.xandroid.http

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.JSONReader
import java.lang.reflect.Type
import vc.xandroid.core.XBaseApp
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.XToast
import vc.xandroid.core.http.okgo.callback.AbsCallback
import vc.xandroid.core.http.okgo.model.Progress
import vc.xandroid.core.http.okgo.model.Response
import vc.xandroid.core.http.okgo.request.base.Request
import vc.xandroid.parseHttpException
import vc.xandroid.widget.layout.MultipleStatusLayout
import vc.xiayu.xandroid.R

/**
 * type is the target Type handed to fastjson; isShowErrorToast decides whether onError toasts the
 * message.
 */
open class JsonCallback<T>(protected val type: Type, private val isShowErrorToast: Boolean) : AbsCallback<T>() {
    private var statusLayout: MultipleStatusLayout? = null
    protected var frgmt: XBaseFragment? = null
    var request: Request<T, out Request<Any, Request<*, *>>>? = null

    private var successListener: ((data: T) -> Unit)? = null//请求成功返回json
    private var uploadListener: ((total: Long, progress: Long, percent: Int) -> Unit)? = null//上传进度返回，对应body()类型
    private var cacheSuccessListener: ((data: T?) -> Unit)? = null
    private var errorListener: ((error: String) -> Unit)? = null

    override fun onStart(request: Request<T, out Request<Any, Request<*, *>>>?) {
        super.onStart(request)
        this.request = request
        // Only a fragment tag enables status-layout handling; any other tag leaves frgmt null.
        if (request!!.tag is XBaseFragment) {
            frgmt = request.tag as XBaseFragment
        }
        // The loading view appears only when the request asks for it and a layout was found.
        if (request.isShowLoadingStatus && getStatusLayout() != null) {
            getStatusLayout()!!.showLoading()
        }
    }

    /**
     * Before onStart, request is null and this returns null. Once found, the layout is cached and
     * reused. If the fragment has no view yet, it stays null and the search is retried on the next
     * call.
     */
    private fun getStatusLayout(): MultipleStatusLayout? {
        if (request != null && statusLayout == null && frgmt != null && !frgmt!!.equals("null")) {
            statusLayout = frgmt!!.view?.findViewWithTag(MultipleStatusLayout.TAG)
        }
        return statusLayout
    }

    /**
     * Returns this, so calls chain, e.g. callback success { ... } error { ... }.
     */
    infix fun success(listener: (data: T) -> Unit): JsonCallback<T> {
        successListener = listener
        return this
    }

    //上传进度返回，对应body()类型
    fun uploadProgress(listener: (total: Long, progress: Long, percent: Int) -> Unit) {
        // Returns Unit, unlike success and error, so it cannot be chained.
        uploadListener = listener
    }

    //缓存命中执行，返回对象，对应body()
    fun cacheSuccess(listener: (data: T?) -> Unit): Unit {
        cacheSuccessListener = listener
    }

    fun error(listener: (error: String) -> Unit): JsonCallback<T> {
        errorListener = listener
        return this
    }

    override fun onSuccess(response: Response<T>?) {
        try {
            if (response != null) {
                // A response arriving with neither a success listener nor a layout is dropped.
                if (successListener != null || getStatusLayout() != null) {
                    if (null != response.body()) {
                        if (getStatusLayout() != null && !getStatusLayout()!!.equals("null")) {
                            getStatusLayout()!!.showContent()
                        }
                        if (frgmt != null) {
                            frgmt!!.view
                            successListener?.let { it(response.body()) }
                        } else {
                            successListener?.let { it(response.body()) }
                        }
                    } else {
                        // A null body counts as a parse failure and reaches the error listener as
                        // a fixed message.
                        if (errorListener != null) {
                            errorListener?.let { it("数据解析异常") }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown by the layout or the success listener are caught here and passed
            // on as text to the error listener.
            e.printStackTrace()
            errorListener?.let { it(e.toString()) }
        }
    }

    override fun onCacheSuccess(response: Response<T>?) {
        // Without a cache listener, cached responses are ignored, including those with null
        // bodies.
        if (response == null || cacheSuccessListener == null) {
            return
        }
        if (null != response.body()) {
            cacheSuccessListener?.let { it(response.body()) }
        } else {
            if (errorListener != null) {
                errorListener?.let { it("数据解析异常") }
            }
        }
    }


    override fun onError(response: Response<T>) {
        val msg = parseHttpException(this, response)
        if (isShowErrorToast)
            XToast.show(msg)
        val statusLayout = getStatusLayout()
        if (statusLayout != null && !statusLayout.equals("null")) {
            // The message is compared with the network-error string to pick the no-network view.
            // Other errors show the error view only when the request used the loading status.
            if (msg == XBaseApp.context.getString(R.string.http_exception_network)) {
                statusLayout.showNoNetwork()
            } else {
                if (request!!.isShowLoadingStatus) {
                    statusLayout.showError()
                }
            }
            // The fragment is attached as retry listener only once, on the first error.
            if (!statusLayout.hasRetryListener()) {
                if (frgmt != null && !frgmt!!.equals("null")) {
                    statusLayout.setOnRetryListener(frgmt!!)
                }
            }
        }
        if (errorListener != null) {
            errorListener?.let { it(msg) }
        }
    }

    override fun convertResponse(response: okhttp3.Response): T? {
        // A missing body yields null, which onSuccess reports as a parse failure.
        val body = response.body() ?: return null
        val reader = JSONReader(body.charStream())
        // The stream is read into one string and then parsed into type.
        val js = reader.readString()
        return JSONObject.parseObject(js, type)
    }

    //上传进度，进度回调
    override fun uploadProgress(progress: Progress) {
        super.uploadProgress(progress)
        if (uploadListener != null) {
            uploadListener?.let {
                // The percent uses truncating Long division, e.g. current 512 of total 2048 gives
                // 512*100/2048 = 25.
                it(progress.totalSize, progress.currentSize, (progress.currentSize * 100 / progress.totalSize).toInt())
            }
        }
    }

}
