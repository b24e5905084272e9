/*
 * Kotlin extension helpers for Android views: text-change callbacks, focusing, trimmed text
 * reading, enabling a button only while its inputs are non-empty, click and inflate shortcuts, and
 * bulk visibility changes. enableBy builds on onTextChangeListener and value.
 */
package vc.xandroid.core.exkt

import android.support.annotation.LayoutRes
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView


fun EditText.onTextChangeListener(body: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // A null sequence becomes the string "null" here, per Kotlin's nullable toString.
            body(s.toString())
        }

    })
}

fun EditText.focus(): EditText {
    this.isFocusable = true
    this.isFocusableInTouchMode = true
    this.requestFocus()
    return this
}

fun TextView.value(): String {
    return this.text.toString().trim()
}

/**
 * @param editTexts 可变参的输入框，输入内容变化后，任何一个的输入内容为空时按钮处于禁用状态
 */
fun Button.enableBy(vararg editTexts: EditText): Button {

    // Each listener shares this map of the latest text per field, so one change re-checks all
    // fields. The button state changes only after some field's text changes.
    val map = mutableMapOf<EditText, String>()
    var isDisable = false
    for (text in editTexts) {
        map.put(text, text.value())
        text.onTextChangeListener {
            map[text] = it
            isDisable = false
            // Example: fields hold "a" and "", so the button is disabled; typing "b" into the
            // second enables it.
            for ((key, value) in map) {
                if (value == "") {
                    isDisable = true
                    break
                }
            }
            if (isDisable) {
                this.isEnabled = false
            } else {
                this.isEnabled = true
            }
        }
    }
    return this
}


fun View.onClick(l: (View) -> Unit) = this.setOnClickListener(l)

/**
 * With the default false, the parent only supplies layout params and the view is not attached.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)


fun gone(vararg views: View) {
    for (view in views) {
        view.visibility = View.GONE
    }
}

fun visible(vararg views: View) {
    for (view in views) {
        view.visibility = View.VISIBLE
    }
}

fun goneWhenTextIsNull(vararg views: TextView) {
    for (view in views) {
        // Also hides views whose text equals the literal string "null".
        if (view.text == null || view.text == "null") {
            view.visibility = View.GONE
        }
    }
}

fun View.visibleBy(block: () -> Boolean) {
    // False gives GONE, so the view takes no layout space.
    visibility = when (block()) {
        true -> View.VISIBLE
        else -> View.GONE
    }
}
