/*
 * Two stateless helpers: two-decimal number formatting and an 11-digit mobile number check.
 */
package vc.xandroid.core.utils

import java.text.DecimalFormat
import java.util.regex.Pattern

class StringHelper() {
    fun formatDecimalNum(value: Any): String {
        val format = DecimalFormat("0.00")
        var resultValue: String
        if (value is String) {
            // Example: "3.14159" gives "3.14" and 2 gives "2.00"; a non-numeric string throws
            // NumberFormatException.
            resultValue = format.format(java.lang.Double.valueOf(value))
        } else {
            resultValue = format.format(value)
        }
        if (resultValue == ".00")
            resultValue = "0"
        return resultValue
    }

    fun isMobile(str: String): Boolean {
        var isMobile_OK = false
        if (str.length != 11) {
            return false
        }
        try {
            //手机号验证
            val p = Pattern.compile("^((13[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}\$")
            val m = p.matcher(str)
            isMobile_OK = m.matches()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isMobile_OK
    }
}
