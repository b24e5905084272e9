package vc.xandroid.core

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Hosts the app's pages as one stack of XBaseFragments in a single container of the activity's
 * FragmentManager: each page is added above the previous one, which is hidden and keeps its
 * state. Back pops the top page; with only one page left it finishes the activity.
 */
open class XBaseActivity : AppCompatActivity() {

    /** The container that holds the stack, set by loadRootFragment. */
    var containerId = 0
        private set

    /** The pages of the stack, bottom first. */
    val fragmentStack: List<XBaseFragment>
        get() = supportFragmentManager.fragments.filter { it is XBaseFragment && it.id == containerId }
                .map { it as XBaseFragment }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored so fragmentStack keeps filtering the same container after recreation; 0 until
        // loadRootFragment runs.
        containerId = savedInstanceState?.getInt(KEY_CONTAINER) ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CONTAINER, containerId)
    }

    /**
     * Makes fragment the bottom page of the stack in containerId. When the activity is recreated
     * the restored stack is kept and fragment is not added.
     */
    fun loadRootFragment(containerId: Int, fragment: XBaseFragment) {
        this.containerId = containerId
        // After recreation the FragmentManager has already restored the pages, so adding the root
        // again would put a second copy on the stack.
        if (supportFragmentManager.findFragmentById(containerId) == null) {
            navigate(fragment, emptyList())
        }
    }

    /**
     * Puts fragment on top. With launchMode SINGLE_TASK (2) and a page of the same class already
     * in the stack, the pages above that one are popped instead and fragment is not used.
     */
    fun start(fragment: XBaseFragment, launchMode: Int) {
        val stack = fragmentStack
        // Takes the topmost page of that class. Example: stack A, B, C, D and start(B2,
        // SINGLE_TASK) removes C and D, shows B, and drops B2.
        val existing = if (launchMode == SINGLE_TASK) stack.lastOrNull { it.javaClass == fragment.javaClass } else null
        if (existing != null) {
            navigate(null, stack.subList(stack.indexOf(existing) + 1, stack.size))
        } else {
            navigate(fragment, emptyList())
        }
    }

    /** Pops the top page, unless it is the last one. */
    fun pop() {
        val stack = fragmentStack
        // Never pops the bottom page; back finishes the activity instead.
        if (stack.size > 1) navigate(null, listOf(stack.last()))
    }

    /**
     * The pages above the topmost page of class cls, plus that page when includeTarget; empty when
     * no page of that class is in the stack.
     */
    fun pagesAbove(cls: Class<*>, includeTarget: Boolean): List<XBaseFragment> {
        val stack = fragmentStack
        val i = stack.indexOfLast { it.javaClass == cls }
        return if (i < 0) emptyList() else stack.subList(if (includeTarget) i else i + 1, stack.size)
    }

    /**
     * One transaction that removes the given pages, then either adds fragment on top (hiding the
     * page below it) or, with no fragment, shows the page now on top. It runs at once; afterwards
     * each removed page started for a result hands its result to its starter.
     */
    fun navigate(fragment: XBaseFragment?, remove: List<XBaseFragment>) {
        // Worked out before the transaction: the page left on top once the removed ones are gone,
        // which gets hidden or shown.
        val top = (fragmentStack - remove).lastOrNull()
        val ft = supportFragmentManager.beginTransaction()
        remove.forEach { ft.remove(it) }
        if (fragment != null) {
            top?.let { ft.hide(it) }
            ft.add(containerId, fragment, fragment.javaClass.name)
        } else {
            top?.let { ft.show(it) }
        }
        // Committed now so fragmentStack is already up to date when the results below are
        // delivered. State loss is allowed, so a change made after onSaveInstanceState may not be
        // restored.
        ft.commitNowAllowingStateLoss()
        // Removed pages are given bottom first, so reversing delivers from the top page down. This
        // runs after the commit, so a starter removed by this same call gets nothing.
        remove.asReversed().forEach { it.deliverFragmentResult() }
    }

    override fun onBackPressed() {
        if (fragmentStack.size > 1) pop() else finish()
    }

    companion object {
        const val SINGLE_TASK = 2
        private const val KEY_CONTAINER = "xbase_container_id"
    }
}
