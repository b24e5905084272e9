package com.mx.lorrero

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mx.lorrero.server.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * The README's start command (not part of the test run): starts the stand-in server on 127.0.0.1,
 * opens the launcher activity under Robolectric and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // When the "port" system property is unset or not a number, 0 is passed on to the server's
        // start.
        val server = StandInServer.start(Integer.getInteger("port", 0))
        println("stand-in server: ${server.baseUrl}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work the activity posted while starting, so the fragment stack holds the first
        // screen before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        println("first screen: ${activity.fragmentStack.last().javaClass.simpleName}")
        print(activity.window.decorView)
        server.stop()
    }

    private fun print(v: View) {
        // A hidden or gone view is skipped together with all of its children.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView) {
            // An empty field prints its hint in parentheses. A view with neither text nor hint
            // prints nothing.
            val s = if (v.text.isNullOrEmpty()) v.hint?.let { "($it)" } else v.text
            if (!s.isNullOrBlank()) println("  [${v.javaClass.simpleName}] $s")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) print(v.getChildAt(i))
    }
}
