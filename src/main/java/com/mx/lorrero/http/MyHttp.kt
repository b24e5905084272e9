/*
 * Builds POST requests that return a JSONObject. The given path is appended to the base read from
 * the system property lorrero.server, or to the default host when that property is absent. Every
 * request carries Authorization and IMEI headers.
 */
package com.mx.lorrero.http

import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.utils.UserHelper

import vc.xandroid.core.http.okgo.request.PostRequest
import vc.xandroid.core.utils.AppHelper

class MyHttp {


    companion object {
        fun url(url: String): PostRequest<JSONObject> {
            return post<JSONObject>(System.getProperty("lorrero.server", "https://www.service-host.example/index.php/api/") + url)
                    .headers("Authorization", UserHelper.instance.get().token)
                    .headers("IMEI", AppHelper.instance.imei)
        }


        private fun <T> post(url: String): PostRequest<T> {
            return PostRequest<T>(url)
        }

    }
}
