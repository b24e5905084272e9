/*
 * Reads the response body as a string, decrypts it with AESCrypt in ECB mode, and parses it with
 * fastjson into the callback's target type.
 */
package com.mx.lorrero.http

import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.utils.AESCrypt

import java.lang.reflect.Type

import okhttp3.Response

import vc.xandroid.core.http.okgo.convert.StringConvert
import vc.xandroid.core.http.okgo.request.base.Request
import vc.xandroid.core.xlog.XLog
import vc.xandroid.http.JsonCallback

open class MyJsonCallback<T>(type: Type, isShowErrorToast: Boolean)
    : JsonCallback<T>(type, isShowErrorToast) {


    override fun onStart(request: Request<T, out Request<Any, Request<*, *>>>?) {
        super.onStart(request)
    }

    override fun convertResponse(response: Response): T? {
        // Any exception in reading, decrypting or parsing is swallowed, and the method then
        // returns null.
        try {
            val t: T? = JSONObject.parseObject(AESCrypt.instance.decryptECB(StringConvert().convertResponse(response)), type)

            XLog.i("```` 解密结果：$t")
            return t

        } catch (e: Exception) {
        }
        return null
    }


    override fun onFinish() {

    }

}
