package com.mx.lorrero.ui

import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.mx.lorrero.cons.JsonFields
import vc.xandroid.core.XToast
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.utils.JsonWrapper

/**
 * Toasts the server's message of a reply, if it has one.
 */
fun showMsg(json: JsonWrapper) {
    val msg = json.getString(JsonFields.MSG, "")
    // An absent or empty message shows nothing.
    if (msg.isNotEmpty()) XToast.show(msg)
}

/**
 * The JvmName keeps it apart from showMsg(JsonWrapper) above, which has the same JVM signature.
 */
@JvmName("showMsgOf")
fun JsonWrapper.showMsg() = showMsg(this)

/**
 * True when the trimmed text is empty; nothing is shown.
 */
fun EditText.isEmpty() = text.toString().trim().isEmpty()

/**
 * True when the trimmed text is empty, and then tip is toasted.
 */
fun EditText.isEmpty(tip: String): Boolean {
    val empty = isEmpty()
    if (empty) XToast.show(tip)
    return empty
}

fun BaseViewHolder.loadImage(viewId: Int, url: String) {
    val imageView = getView<ImageView>(viewId)
    Glide.with(imageView).load(url).into(imageView)
}

/**
 * An empty builder is returned unchanged.
 */
fun StringBuilder.deleteLastChar(): StringBuilder = if (isEmpty()) this else deleteCharAt(length - 1)
