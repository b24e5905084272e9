package vc.xandroid.core

import android.widget.Toast

object XToast {
    /** Shows a short toast with the application context. */
    @JvmStatic
    fun show(msg: String) {
        // Uses the application context so it works without an activity; it throws if
        // XBaseApp.onCreate has not run.
        Toast.makeText(XBaseApp.context, msg, Toast.LENGTH_SHORT).show()
    }
}
