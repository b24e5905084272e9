package vc.xandroid

import vc.xandroid.core.utils.ListHelper
import vc.xandroid.widget.layout.MultipleStatusLayout

/**
 * Ends the page just added to the list (see [ListHelper.complete]). When the list is still empty,
 * the status layout of the fragment given to emptyLoadListener shows its empty state.
 */
@JvmName("showPage")
fun <T> ListHelper<T>.show() = show(this)

fun show(listHelper: ListHelper<*>) {
    // The page is ended first, so the empty check sees the final list.
    listHelper.complete()
    if (listHelper.isEmpty())
        // Nothing shows when no fragment is set, its view is gone, or no view carries
        // MultipleStatusLayout.TAG.
        listHelper.frgmt?.view?.findViewWithTag<MultipleStatusLayout>(MultipleStatusLayout.TAG)?.showEmpty()
}
