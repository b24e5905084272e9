/*
 * Writes info-level messages to Logcat under the one tag XLog.
 */
package vc.xandroid.core.xlog

import android.util.Log

object XLog {
    private const val TAG = "XLog"

    @JvmStatic
    fun i(msg: String) {
        Log.i(TAG, msg)
    }
}
