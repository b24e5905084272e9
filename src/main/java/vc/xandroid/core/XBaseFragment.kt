package vc.xandroid.core

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import vc.xandroid.XFrgment
import vc.xandroid.widget.layout.MultipleStatusLayout
import java.io.Serializable

/**
 * Base page. It inflates layoutId() (0 = no layout) and runs init() once the view exists.
 *
 * Navigation works on the one stack of the hosting XBaseActivity, also when called from a child
 * page (a tab inside a ViewPager), which is never on that stack itself.
 *
 * onSupportVisible()/onSupportInvisible() follow what the user sees: the page is resumed, not
 * hidden under another page, its tab is the selected one, and its parent page is visible.
 */
abstract class XBaseFragment : Fragment(), XFrgment, MultipleStatusLayout.OnRetryListener {

    /** The page started this one for a result, and the request code it gave. */
    private var resultStarter: XBaseFragment? = null
    private var resultRequestCode = 0
    private var resultCode = 0
    private var resultData: Bundle? = null

    var isSupportVisible = false
        private set

    /** Whether the page can be closed by dragging it from the left edge. */
    var swipeBackEnable = true
        /**
         * Renamed on the JVM because the plain setter name would clash with setSwipeBackEnable
         * below.
         */
        @JvmName("swipeBackEnable") set

    abstract fun layoutId(): Int

    /** Called once the view exists (also when layoutId() is 0), with the saved state. */
    abstract fun init(bundle: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No layout gives a null view, yet init() still runs from onActivityCreated.
        if (layoutId() == 0) return null
        val view = inflater.inflate(layoutId(), container, false)
        // Only stack pages (no parent fragment) get the swipe wrapper, so for them view is the
        // SwipeBackLayout, not the inflated layout.
        return if (parentFragment == null) SwipeBackLayout(this, view) else view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init(savedInstanceState)
    }

    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    fun setSwipeBackEnable(enable: Boolean) {
        swipeBackEnable = enable
    }

    private val stackActivity: XBaseActivity
        get() = requireActivity() as XBaseActivity

    /** This page if it is on the stack, else the stack page that holds it. */
    private val stackPage: XBaseFragment
        get() = (parentFragment as? XBaseFragment)?.stackPage ?: this

    /** The page on top of the stack. */
    val topFragment: XBaseFragment?
        get() = (activity as? XBaseActivity)?.fragmentStack?.lastOrNull()

    fun start(fragment: XBaseFragment) = start(fragment, 0)

    /** launchMode 2 (single task): return to the page of that class if it is already open. */
    fun start(fragment: XBaseFragment, launchMode: Int) = stackActivity.start(fragment, launchMode)

    /** Opens fragment and closes this page. */
    fun startWithPop(fragment: XBaseFragment) = stackActivity.navigate(fragment, listOf(stackPage))

    /**
     * Opens fragment and closes every page above the topmost page of targetFragmentClass, and that
     * page too when includeTargetFragment.
     */
    fun startWithPopTo(fragment: XBaseFragment, targetFragmentClass: Class<*>, includeTargetFragment: Boolean) =
            stackActivity.navigate(fragment, stackActivity.pagesAbove(targetFragmentClass, includeTargetFragment))

    /** Opens fragment; when it closes, onFragmentResult of this page gets requestCode and its result. */
    fun startForResult(fragment: XBaseFragment, requestCode: Int) {
        // The result goes back to this page, even when it is a child page; navigate delivers it
        // when fragment is removed.
        fragment.resultStarter = this
        fragment.resultRequestCode = requestCode
        start(fragment)
    }

    /** The result handed to the starter when this page closes (0, RESULT_CANCELED, if never set). */
    @JvmOverloads
    fun setFragmentResult(resultCode: Int, bundle: Bundle? = null) {
        this.resultCode = resultCode
        this.resultData = bundle
    }

    internal fun deliverFragmentResult() {
        val starter = resultStarter ?: return
        // Cleared before delivering, so a result is handed over at most once.
        resultStarter = null
        // A starter that is no longer added gets nothing.
        if (starter.isAdded) starter.onFragmentResult(resultRequestCode, resultCode, resultData)
    }

    open fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {}

    /** Closes the top page. */
    fun pop() = stackActivity.pop()

    open fun onSupportVisible() {}

    open fun onSupportInvisible() {}

    override fun onRetry(view: View?) {}

    override fun onResume() {
        super.onResume()
        updateSupportVisible()
    }

    override fun onPause() {
        super.onPause()
        updateSupportVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        updateSupportVisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateSupportVisible()
    }

    private fun updateSupportVisible() {
        val parent = parentFragment
        // A child page counts as visible only while its parent page is.
        val visible = isResumed && !isHidden && userVisibleHint && (parent !is XBaseFragment || parent.isSupportVisible)
        // Fires only on a change, so the several lifecycle callbacks that lead here don't repeat
        // onSupportVisible.
        if (visible == isSupportVisible) return
        isSupportVisible = visible
        if (visible) onSupportVisible() else onSupportInvisible()
        // Children depend on this page's state, so they are worked out again after it.
        childFragmentManager.fragments.forEach { (it as? XBaseFragment)?.updateSupportVisible() }
    }

    /** Bundle of the pairs: Int, Double, String, Parcelable, a List of Parcelables, or Serializable values. */
    fun getBundleByArguments(params: Array<out Pair<String, Any>?>): Bundle {
        val bundle = Bundle()
        for (pair in params) {
            // Null pairs are skipped.
            if (pair == null) continue
            val (key, value) = pair
            // Order matters: String and ArrayList are also Serializable and must match first.
            // Other types like Long or Boolean land in putSerializable. A List item that is not
            // Parcelable throws ClassCastException.
            when (value) {
                is Int -> bundle.putInt(key, value)
                is Double -> bundle.putDouble(key, value)
                is String -> bundle.putString(key, value)
                is Parcelable -> bundle.putParcelable(key, value)
                is List<*> -> bundle.putParcelableArrayList(key, ArrayList(value.map { it as Parcelable }))
                is Serializable -> bundle.putSerializable(key, value)
                else -> throw IllegalArgumentException("Unsupported argument $key: ${value.javaClass}")
            }
        }
        return bundle
    }

    /**
     * Renamed on the JVM because the vararg form has the same signature as the array form.
     */
    @JvmName("getBundleByArgumentsOf")
    fun getBundleByArguments(vararg params: Pair<String, Any>): Bundle = getBundleByArguments(params)

    /** True when this page is the top of the stack, above another page, and swipe back is on. */
    private fun canSwipeBack(): Boolean {
        val stack = (activity as? XBaseActivity)?.fragmentStack ?: return false
        // Compared by identity with the top page; a child page never matches, so only stack pages
        // can be swiped.
        return swipeBackEnable && stack.size > 1 && stack.last() === this
    }

    /**
     * Holds a stack page: a drag that starts at the left edge slides the page to the right, with
     * the page below shown under it; released past a third of the width it pops the page,
     * otherwise the page slides back.
     */
    @SuppressLint("ViewConstructor", "ClickableViewAccessibility")
    private class SwipeBackLayout(private val page: XBaseFragment, private val content: View) : FrameLayout(content.context) {
        /**
         * The edge zone is 20dp in pixels, e.g. 60px at density 3.
         */
        private val edge = 20 * resources.displayMetrics.density
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = -1f
        private var below: View? = null

        init {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(content)
        }

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = track(ev)

        /**
         * Keeps claiming the gesture while a drag is armed, even before it passes the touch slop.
         */
        override fun onTouchEvent(ev: MotionEvent): Boolean = track(ev) || downX >= 0

        private fun track(ev: MotionEvent): Boolean {
            when (ev.actionMasked) {
                // A drag is armed only when it starts inside the edge zone on a page that can
                // swipe back.
                MotionEvent.ACTION_DOWN -> downX = if (ev.x < edge && page.canSwipeBack()) ev.x else -1f
                MotionEvent.ACTION_MOVE -> if (downX >= 0) {
                    // The page below is revealed only once the finger has moved right past the
                    // touch slop. It is the second from the top, hidden by navigate.
                    if (below == null && ev.x - downX > touchSlop) {
                        below = page.stackActivity.fragmentStack.let { it[it.size - 2].view }
                        below?.visibility = View.VISIBLE
                    }
                    // Clamped at 0 so dragging back left never moves the page past its place.
                    if (below != null) content.translationX = Math.max(0f, ev.x - downX)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (below != null) {
                    val view = below!!
                    // The threshold is a third of the width, e.g. 360px on a 1080px-wide page.
                    if (content.translationX > width / 3f) {
                        page.pop()
                    } else {
                        // Slides back, then hides the page below again.
                        content.animate().translationX(0f).withEndAction { view.visibility = View.GONE }
                    }
                    below = null
                    downX = -1f
                    return true
                } else downX = -1f
            }
            // Intercepts once the page below is revealed, so the page's children stop getting the
            // drag.
            return below != null
        }
    }
}
