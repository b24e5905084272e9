package com.mx.lorrero

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.mx.lorrero.server.StandInServer
import com.mx.lorrero.ui.my.MyFrgmt
import com.mx.lorrero.utils.UserHelper
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.http.okgo.request.base.Request

/**
 * What every job test shares: the stand-in server on a free port (MyHttp pointed at it), the
 * launcher activity, and ways to act on the screen on top and wait for the server's replies.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: StandInServer
    lateinit var activity: MainActivity

    @Before
    fun startServer() {
        server = StandInServer.start()
        // A fresh shared UserHelper for each test, so no login from an earlier test carries over.
        UserHelper.instance = UserHelper()
    }

    /** Lets the app's requests end while the server still answers, so no late reply reaches the next test. */
    @After
    fun stopServer() {
        // Reads the static OkHttpClient held by Request, because its dispatcher counts the app's
        // running and queued calls.
        val calls = (Request::class.java.getDeclaredField("CLIENT").apply { isAccessible = true }.get(null) as OkHttpClient).dispatcher()
        val busy = { calls.runningCallsCount() + calls.queuedCallsCount() > 0 }
        // Repeats because idling can deliver a reply whose handler sends another request. It ends
        // only when nothing runs or waits after an idle.
        do { waitFor("the app's requests") { !busy() }; idle() } while (busy())
        server.stop()
    }

    /** Starts the launcher activity as the user opens the app. */
    fun launch(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    /** A user registered on the server and logged in on this device, then the app opened. */
    fun launchLoggedIn(mobile: String = "13800000001", balance: String = "0"): StandInServer.User {
        val u = server.addUser(mobile, balance = balance)
        // The stored user gets its token, phone and balance before login(), so the app opens
        // already logged in.
        UserHelper.getInstance().get().apply { token = u.token; phone = mobile; balance.let { this.balance = it } }
        UserHelper.getInstance().login()
        launch()
        return u
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (the server answers on other threads). */
    fun waitFor(what: String = "condition", timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Each round moves the main looper's clock on by 50 ms, so delayed posts also run. It
            // then sleeps 20 ms of real time for the server threads.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (done()) return
            // fail throws, which is the only way out of the loop besides done().
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * The last fragment of the activity's stack. It throws when the stack is empty.
     */
    val top: XBaseFragment get() = activity.fragmentStack.last()

    inline fun <reified T : XBaseFragment> waitForTop(): T {
        waitFor(T::class.java.simpleName) { top is T }
        return top as T
    }

    /** A view of the screen on top (tab pages included). */
    fun <T : View> v(id: Int): T = top.requireView().findViewById<T>(id) ?: error("no view ${activity.resources.getResourceEntryName(id)}")

    /**
     * Idles after each action so the work it posted runs before the next step.
     */
    fun click(id: Int) { v<View>(id).performClick(); idle() }

    fun type(id: Int, text: String) { v<EditText>(id).setText(text); idle() }

    fun text(id: Int): String = v<TextView>(id).text.toString()

    /** Opens the My tab and gives its page. */
    fun my(): MyFrgmt {
        click(R.id.rbTabMy)
        // single() fails when the My page is missing or appears more than once among the tab
        // pages.
        return top.childFragmentManager.fragments.filterIsInstance<MyFrgmt>().single()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
}
