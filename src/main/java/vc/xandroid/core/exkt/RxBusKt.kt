/*
 * Turns RxBus events of the reified type into Observables that end with a lifecycle. Activities
 * bind through the provider pool from RxActivityLifecycleProviderPool. Fragments first stop at the
 * first event that arrives after the view is gone, and they also bind to the view's lifecycle when
 * a view exists.
 */
package vc.xandroid.core.exkt

import android.app.Activity
import android.support.v4.app.Fragment
import com.ridi.books.rxbus.android.RxActivityLifecycleProviderPool
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import vc.xandroid.core.utils.rxbus.RxBus

inline fun <reified T> Activity.rxBusObservable(sticky: Boolean = false, priority: Int = 0): Observable<T> {
    return RxBus.asObservable(T::class.java, sticky, priority).bindToLifecycle(RxActivityLifecycleProviderPool.provider(this))
}

inline fun <reified T> Fragment.rxBusObservable(sticky: Boolean = false, priority: Int = 0): Observable<T> {
    return RxBus.asObservable(T::class.java, sticky, priority)
            .takeWhile {
                // This check runs for each event, so the stream completes at the first event that
                // arrives while the view is null.
                view != null
            }
            // Before the view exists there is no view to bind to; takeWhile alone ends the stream.
            .let { o -> view?.let { o.bindToLifecycle(it) } ?: o }
}
