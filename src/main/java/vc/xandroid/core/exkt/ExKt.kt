package vc.xandroid.core.exkt

import android.support.annotation.ColorRes
import android.view.View
import android.widget.EditText
import android.widget.TextView

/** Receiver-first forms of the helpers in HelperKt and ViewKt. */

/** colour resource id -> colour int */
val @receiver:ColorRes Int.colorEx: Int
    /**
     * JvmName keeps this getter from clashing on the JVM with the Int.getColorEx extension below,
     * which has the same signature.
     */
    @JvmName("colorExOf") get() = getColorEx(this)

fun @receiver:ColorRes Int.getColorEx(): Int = getColorEx(this)

fun Float.pt2px(): Float = pt2px(this)

fun View.gone() = gone(this)

/**
 * Spreads the array into the vararg form of gone.
 */
fun Array<out View>.gone() = gone(*this)

/** The trimmed text. */
val TextView.value: String
    get() = value()

fun onTextChangeListener(editText: EditText, body: (String) -> Unit) = editText.onTextChangeListener(body)

fun onClick(view: View, l: (View) -> Unit) = view.onClick(l)

fun keep2(value: Number): String = value.keep2()
