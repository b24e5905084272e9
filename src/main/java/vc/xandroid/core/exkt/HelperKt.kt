/*
 * Stand-alone helpers for JSON parsing with fastjson, number formatting and numeric-text checks,
 * null fallbacks, resource lookups through XBaseApp.context, posting to the main thread, reading
 * assets and ConstraintSet layout. Each function works on its own; none of them shares state with
 * the others.
 */
package vc.xandroid.core.exkt

import android.content.res.AssetManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.annotation.ColorRes
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import vc.xandroid.core.XBaseApp
import vc.xandroid.core.utils.ScreenAutoHelper
import java.math.BigDecimal
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.util.regex.Pattern

/** 解析实体类  */
inline fun <reified T> String.convertEntity(): T = JSON.parseObject<T>(this, object : TypeReference<T>() {})!!

/** 保留两位小数 */
fun Number.keep2() = DecimalFormat("0.00").format(this).let {
    // DecimalFormat rounds to two places with its default HALF_EVEN mode, so 3.14159 gives "3.14"
    // and 2 gives "2.00".
    if (it == ".00") {
        "0";
    } else it
}

/** 是否是数字  */
fun String.isNum(): Boolean {
    if (this.isEmpty()) return false
    // BigDecimal accepts "1.", so a trailing dot has to be rejected before parsing.
    if (this.endsWith(".")) return false
    // Allows an optional minus sign and then either digits with an optional fraction, or a bare
    // fraction such as ".5"; "+5" parses as a BigDecimal but fails this pattern.
    val pattern = Pattern.compile("-?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")
    try {
        // This step rejects text that matches the pattern but is not a number, such as "-": the
        // pattern's second alternative can match an empty body.
        BigDecimal(this)
    } catch (e: Exception) {
        return false
    }

    // The pattern checks the text itself: forms like "1e5" parse, but fail it, so exponent notation
    // is rejected.
    return pattern.matcher(this).matches()
}

/**
 * Runs block only when the receiver is non-null and not equal to the string "null"; otherwise
 * default is cast to R without a check, so a wrong type fails only where the result is used.
 */
fun <T,R> T.notNull(default: Any = "null", block: (T) -> R): R {
    return if (this != null && this != "null") {
        block(this)
    } else {
        default as R
    }
}

/** pt -> px */
fun pt2px(value: Float): Float {
    return ScreenAutoHelper.getInstance().pt2px(value)
}

/** color -> int */
fun getColorEx(@ColorRes id: Int): Int {
    return ContextCompat.getColor(XBaseApp.context, id)
}

fun getColorEx(color: String): Int {
    // Color.parseColor throws IllegalArgumentException for strings it does not recognize.
    return Color.parseColor(color)
}

fun getColorStateList(@ColorRes id: Int): ColorStateList? {
    return ContextCompat.getColorStateList(XBaseApp.context, id)
}

/**
 * 在UI线程中执行
 */
fun uiThread(ui: () -> Unit) {
    // observeOn posts the value to the main looper, so ui runs later even when the caller is
    // already on the main thread.
    Observable.just(0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ui()
            }, {
                it.printStackTrace()
            })
}

fun AssetManager.fileAsString(filename: String): String {
    return open(filename).use {
        // The whole asset is read into memory and decoded with the platform default charset; use
        // closes the stream.
        String(it.readBytes(), Charset.defaultCharset())
    }
}

fun ConstraintSet.centerVertical(viewId: Int) {
    // Pinning both top and bottom to the parent centres the view vertically at the default bias.
    connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
    connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
}
