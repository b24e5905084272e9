/*
 * Compresses photos with Luban on an IO thread and hands the files to callbacks on the Android
 * main thread. The callbacks and the target directory are set through chained setters before
 * compress is called; each one is optional and is skipped while unset. A failure goes to the error
 * callback and is then swallowed.
 */
package vc.xandroid.core.utils

import android.support.v4.app.Fragment
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import vc.xandroid.core.utils.luban.Luban

class Compressor(var frgmt: Fragment) {
    private lateinit var successListener: (List<File>) -> Unit
    private lateinit var errorListener: (String) -> Unit
    private lateinit var startListener: () -> Unit
    lateinit var dir: String

    fun targetDir(targetDir: String) {
        dir = targetDir
    }

    fun success(listener: (List<File>) -> Unit): Compressor {
        successListener = listener
        return this
    }

    fun error(listener: (String) -> Unit): Compressor {
        errorListener = listener
        return this
    }

    fun start(listener: () -> Unit): Compressor {
        startListener = listener
        return this
    }

    fun <T> compress(photos: List<T>): Compressor {
        // Runs synchronously on the calling thread, before the flowable is built.
        if (::startListener.isInitialized) startListener()

        // just emits the whole list as one item, so map runs once and success receives a single
        // List<File>.
        Flowable.just(photos)
            // skip compression once the fragment's view is gone
            .takeWhile { frgmt.view != null }
            .observeOn(Schedulers.io())
            .map { photos ->
                val builder = Luban.with(frgmt.context)
                if (::dir.isInitialized) builder.setTargetDir(dir)
                builder.load(photos).get()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // A null exception message is passed on as an empty string.
                if (::errorListener.isInitialized) errorListener(it.message ?: "")
            }
            .onErrorResumeNext(Flowable.empty<List<File>>())
            .subscribe {
                if (::successListener.isInitialized) successListener(it)
            }

        return this
    }
}
