package vc.xandroid.core.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Builds a new SimpleDateFormat per call, using the default locale.
 */
class DateHelper {
    /** date written with pattern (SimpleDateFormat); "" for no date. */
    fun format(date: Date?, pattern: String): String =
            if (date == null) "" else SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
