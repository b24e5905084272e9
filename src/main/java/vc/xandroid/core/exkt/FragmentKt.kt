/*
 * Extension functions on XBaseFragment that build a fragment of the reified type through its
 * no-argument constructor, attach arguments from getBundleByArguments when any pairs are given,
 * and pass it to one of the base navigation calls. The same create-then-attach steps are repeated
 * in each start helper. A private async helper and postDelay run work through RxJava schedulers,
 * and both drop the result when the fragment's view is null at the moment a value is emitted.
 */
package vc.xandroid.core.exkt

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import vc.xandroid.core.XBaseActivity
import vc.xandroid.core.XBaseFragment
import java.util.concurrent.TimeUnit

/**
 * 创建一个fragment的实例，传递指定参数
 */
inline fun <reified T : XBaseFragment> XBaseFragment.createFragment(params: Array<out Pair<String, Any>?>): T {
    // Class.newInstance needs an accessible no-argument constructor; any exception from reflection
    // or from the constructor reaches the caller.
    val fragment =T::class.java.newInstance()
    // With no pairs, getBundleByArguments is not called and the fragment's arguments are left as
    // the constructor set them.
    if (params.isNotEmpty()) {
        fragment.arguments = getBundleByArguments(params)
    }
    return fragment
}

/**
 * 强化版的start函数，传递指定参数
 */inline fun <reified T : XBaseFragment> XBaseFragment.startEx(vararg params: Pair<String, Any>?) {
    val fragment =T::class.java.newInstance()
    if (params.isNotEmpty()) {
        fragment.arguments = getBundleByArguments(params)
    }
    start(fragment)
}

/**
 * 以singleTask模式启动，传递指定参数
 */
inline fun <reified T : XBaseFragment> XBaseFragment.startWithSingleTask(vararg params: Pair<String, Any>?) {
    val fragment =T::class.java.newInstance()
    if (params.isNotEmpty()) {
        fragment.arguments = getBundleByArguments(params)
    }
    // SINGLE_TASK is passed straight to start; this helper only builds the fragment and its
    // arguments.
    start(fragment, XBaseActivity.SINGLE_TASK)
}

/**
 * 强化版的startWithPop函数，传递指定参数
 */
inline fun <reified T : XBaseFragment> XBaseFragment.startWithPopEx(vararg params: Pair<String, Any>?) {
    val fragment =T::class.java.newInstance()
    if (params.isNotEmpty()) {
        fragment.arguments = getBundleByArguments(params)
    }
    startWithPop(fragment)
}

/**
 * 强化版的startWithPopTo函数，传递指定参数
 */
inline fun <reified T : XBaseFragment> XBaseFragment.startWithPopToEx(targetFragmentClass: Class<*>,
                                                                      includeTargetFragment: Boolean,
                                                                      vararg params: Pair<String, Any>?) {
    val fragment =T::class.java.newInstance()
    if (params.isNotEmpty()) {
        fragment.arguments = getBundleByArguments(params)
    }
    startWithPopTo(fragment, targetFragmentClass, includeTargetFragment)
}

/**
 * 强化版的startForResult函数，传递指定参数
 */
inline fun <reified T : XBaseFragment> XBaseFragment.startForResultEx(requestCode: Int = 0, vararg params: Pair<String, Any>?) {
    // Because requestCode comes before the vararg, callers who pass pairs must give requestCode
    // first or name the params argument.
    val fragment =T::class.java.newInstance()
    if (params.isNotEmpty()) {
        fragment.arguments = getBundleByArguments(params)
    }
    startForResult(fragment, requestCode)
}

/**
 * 强化版的setResult函数，传递指定参数
 */
fun XBaseFragment.setFragmentResultEx(resultCode: Int, vararg params: Pair<String, Any>?) {
    // Empty params use the one-argument overload rather than passing an empty bundle.
    if (params.isNotEmpty()) {
        setFragmentResult(resultCode, getBundleByArguments(params))
    } else {
        setFragmentResult(resultCode)
    }
}

/**
 * 在IO线程执行bg，结果在UI线程交给ui，view销毁后不再回调
 */
private fun <T> XBaseFragment.async(bg: () -> T, ui: (T) -> Unit) {
    // bg runs on an IO thread because of subscribeOn; an exception thrown in bg goes to the error
    // callback and is only printed.
    Observable.create<T> {
        it.onNext(bg())
        it.onComplete()
    }
            .takeWhile {
                // The view check runs on the IO thread as the value is emitted, before observeOn
                // moves it to the main thread.
                view != null
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ui(it)
            }, {
                it.printStackTrace()
            })
}

/**
 * 延迟time毫秒后在UI线程执行，view销毁后不再执行
 */
fun XBaseFragment.postDelay(time: Long, block: () -> Unit) {
    // timer emits a single value after time milliseconds; the returned Disposable is not kept, so
    // the view check is what stops block after the view is destroyed.
    Observable.timer(time, TimeUnit.MILLISECONDS)
            .takeWhile {
                view != null
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                block()
            }
}
