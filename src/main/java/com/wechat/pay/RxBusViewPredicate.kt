/*
 * Passes while the fragment still has a view, so WeChatPay's takeWhile ends its subscription once
 * the view is gone.
 */
package com.wechat.pay

import android.support.v4.app.Fragment

import io.reactivex.functions.Predicate

class RxBusViewPredicate<T>(
        private val fragment: Fragment
) : Predicate<T> {

    override fun test(t: T): Boolean {
        return fragment.view != null
    }
}
