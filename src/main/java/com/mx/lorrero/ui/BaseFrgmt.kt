package com.mx.lorrero.ui

import android.view.View
import com.mx.lorrero.R
import com.mx.lorrero.db.entity.TUser
import com.mx.lorrero.ui.widget.topbar.TopBar
import com.mx.lorrero.utils.UserHelper
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.exkt.createFragment

/**
 * Base of the app's pages: the current user, the top bar, the first data load and typed
 * navigation.
 */
abstract class BaseFrgmt : XBaseFragment() {

    /** Whether getData() has run for the current view. */
    private var loaded = false

    /**
     * Never null: UserHelper.get() makes a blank user when none is stored. The JvmName gives Java
     * a user() getter, so it does not clash with getUser() below.
     */
    val user: TUser
        @JvmName("user") get() = UserHelper.getInstance().get()

    fun getUser(): TUser? = UserHelper.getInstance().get()

    /**
     * Sets the top bar's title and a back arrow that closes this page.
     */
    fun titleAndBack(title: String): TopBar =
            title(title).leftTitleDrawable(R.mipmap.ic_back).leftTitleOnClick(View.OnClickListener { pop() })

    /**
     * Valid only while the view exists, since requireView() throws otherwise. The !! throws when
     * the id is not in the view.
     */
    fun <T : View> findViewById(id: Int): T = requireView().findViewById<T>(id)!!

    fun title(title: String): TopBar = requireView().findViewById<TopBar>(R.id.topBar)!!.title(title)

    /**
     * Dark (true) or light status bar icons.
     */
    fun setStatusBarDarkFont(dark: Boolean) {
        val decor = activity?.window?.decorView ?: return
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Only the light-status-bar bit is set or cleared; the other system UI flags stay as they
        // are.
        decor.systemUiVisibility = if (dark) decor.systemUiVisibility or flag else decor.systemUiVisibility and flag.inv()
    }

    /**
     * Loads the page's data; called once the page is first shown, and on retry.
     */
    open fun getData() {}

    /**
     * Called each time the page comes into view.
     */
    open fun getDataOnVisible() {}

    override fun onSupportVisible() {
        super.onSupportVisible()
        // getData() runs on the first showing of each view, and getDataOnVisible() runs after it
        // on every showing.
        if (!loaded) {
            loaded = true
            getData()
        }
        getDataOnVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A recreated view loads its data again the next time it is shown.
        loaded = false
    }

    override fun onRetry(view: View?) {
        getData()
    }

    /**
     * T needs a public no-argument constructor, or newInstance throws.
     */
    inline fun <reified T : XBaseFragment> newFragment(): T = T::class.java.newInstance()

    inline fun <reified T : XBaseFragment> start(vararg params: Pair<String, Any>) {
        start(createFragment<T>(params))
    }

    inline fun <reified T : XBaseFragment> startForResult(requestCode: Int, vararg params: Pair<String, Any>) {
        startForResult(createFragment<T>(params), requestCode)
    }

    inline fun <reified T : XBaseFragment> startWithPop() {
        startWithPop(newFragment<T>())
    }

    inline fun <reified T : XBaseFragment> startWithPopTo(targetFragmentClass: Class<*>, includeTargetFragment: Boolean) {
        startWithPopTo(newFragment<T>(), targetFragmentClass, includeTargetFragment)
    }
}
