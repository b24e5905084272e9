/*
 * Wraps two shared server requests, each tagged with the calling page and answered through a
 * callback that parses the reply as JSON. On an OK status, the document request opens a page with
 * the reply's title and content. The auth request passes the reply's data string to the caller. On
 * an error status, the server's message is toasted.
 */
package com.mx.lorrero.utils

import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.DocFrgmt
import com.mx.lorrero.ui.showMsg
import vc.xandroid.core.utils.JsonObj

/**
 * Server calls shared by several screens.
 */
class CommonApi {

    /**
     * Fetches document docType (agreements, notes, FAQ, about...) and opens it in DocFrgmt.
     */
    fun showDoc(frgmt: BaseFrgmt, docType: Int) {
        MyHttp.url("common/document")
                .params("id", docType)
                .tag(frgmt)
                .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).apply {
                    success {
                        JsonObj(it) {
                            statusOK {
                                JsonObj(JsonFields.DATA) {
                                    // Missing title or content defaults to "", so the page always
                                    // receives both arguments, which DocFrgmt reads with !!.
                                    frgmt.start<DocFrgmt>("TITLE" to getString(JsonFields.TITLE, ""),
                                            "CONTENT" to getString(JsonFields.CONTENT, ""))
                                }
                            }
                            statusError { showMsg(this) }
                        }
                    }
                })
    }

    /**
     * Fetches the signed Alipay auth string and hands it to callback.
     */
    fun getAliPaySetting(frgmt: BaseFrgmt, callback: (authInfo: String) -> Unit) {
        MyHttp.url("common/aliPayAuth")
                .tag(frgmt)
                .execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).apply {
                    success {
                        JsonObj(it) {
                            // The callback runs only on an OK status. An error status just shows
                            // the message and the callback is never called.
                            statusOK { callback(getString(JsonFields.DATA)) }
                            statusError { showMsg(this) }
                        }
                    }
                })
    }
}
