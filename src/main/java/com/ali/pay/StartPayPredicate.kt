/*
 * Lets stream items pass only while the fragment still has a view.
 */
package com.ali.pay

import io.reactivex.functions.Predicate
import vc.xandroid.core.XBaseFragment

class StartPayPredicate<T>(private val asyncFragment: XBaseFragment) : Predicate<T> {
    override fun test(t: T): Boolean {
        return asyncFragment.view != null
    }
}
