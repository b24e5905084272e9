/*
 * Extends the decrypting callback so that it shows a LoadingDialog while a request runs, in place
 * of the request's own loading status.
 */
package com.mx.lorrero.http

import com.mx.lorrero.user.widget.dialog.LoadingDialog

import java.lang.reflect.Type

import vc.xandroid.core.http.okgo.request.base.Request

open class MyJsonDialogCallback<T> : MyJsonCallback<T> {

    private lateinit var dialog: LoadingDialog


    constructor(type: Type, isShowErrorToast: Boolean) : super(type, isShowErrorToast)

    override fun onStart(request: Request<T, out Request<Any, Request<*, *>>>?) {

        request?.isShowLoadingStatus(false)
        super.onStart(request)
        // A dialog is built only when frgmt is set. Otherwise dialog stays uninitialized, which is
        // why onFinish checks isInitialized before dismissing it.
        if (null != frgmt) {
            dialog = LoadingDialog(frgmt!!.context!!)
            dialog.show()
        }
    }

    override fun onFinish() {
        if (this::dialog.isInitialized && dialog.isShowing) {
            dialog.dismiss()

        }
    }


}
