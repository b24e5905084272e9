/*
 * Limits unsigned decimal input to `digits` places after the point, 2 by default. After the base
 * filter, a leading '.' becomes "0.", input after a lone "0" is blocked, and so are edits ending
 * past position 10. Edits that would exceed the place limit are rejected, checking a point before
 * the cursor, then one being inserted.
 */
package vc.xandroid.core.widget

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.DigitsKeyListener

/**
 * 控制 小数保留位数
 */
class MoneyValueFilter : DigitsKeyListener(false, true) {
    private var digits = 2

    fun digits(d: Int): MoneyValueFilter {
        digits = d;
        return this
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        var source = source
        var start = start
        var end = end
        // Base filter keeps digits and one point; a non-null result replaces the source.
        val out = super.filter(source, start, end, dest, dstart, dend)

        // if changed, replace the source
        if (out != null) {
            source = out
            start = 0
            end = out.length
        }

        val len = end - start

        // if deleting, source is empty
        // and deleting can't break anything
        if (len == 0) {
            return source;
        }


        if (source.toString() == "." && dstart == 0 && dest.length - dend <= digits) {
            //第一位不能直接输小数点
            return "0."
        }
        if (source.toString() != "." && dest.toString() == "0") {
            //当等于“0”时 不可以继续输入数字
            return ""
        }

        val dlen = dest.length

        if (dend > 10) {
            //超过第10位后不能再输入
            return "";
        }

        var i = 0
        while (i < dstart) {
            if (dest[i] == '.') {
                // too many digits after the decimal point
                val whole = dlen - ++i + len - (dend - dstart)
                return if (whole > digits) {
                    ""
                } else {
                    SpannableStringBuilder(source, start, end)
                }
            }
            i++
        }

        i = start
        while (i < end) {
            if (source[i] == '.') {
                // Inserting "5.67" at the end of "1": after = 1-1+(4-2) = 2, allowed.
                val after = (dlen
                        - dend + (end - ++i))
                return if (after > digits) {
                    ""
                } else {
                    SpannableStringBuilder(source, start, end)
                }
            }
            i++
        }

        // no period, changed can be longer
        return SpannableStringBuilder(source, start, end)
    }
}
