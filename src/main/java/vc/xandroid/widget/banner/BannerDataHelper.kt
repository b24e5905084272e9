/*
 * Maps arbitrary items to BannerBean objects off the main thread and returns the list on the main
 * thread. The caller supplies a ConverListener in which only the image URL mapping is required.
 * The other mappings default to an empty string or 0.
 */
package vc.xandroid.widget.banner

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import vc.xandroid.core.XBaseFragment

class BannerDataHelper{

    abstract class ConverListener<T> {
        abstract fun imageUrl(item: T): String
        open fun linkUrl(item: T): String {return ""}
        open fun content(item: T): String {return ""}
        open fun getId(item: T): String {return ""}
        open fun title(item: T): String {return ""}
        open fun type(item: T): Int {return 0}
    }


    /**
     * The list is built on an io thread and emitted once. If the fragment has no view when the
     * list is emitted, takeWhile ends the stream and result is never called. Errors are only
     * printed.
     */
    fun <T> convertData(fragment: XBaseFragment,list: List<T>, listener: ConverListener<T>,result:(List<BannerBean>)-> Unit){

        Observable.create<List<BannerBean>> {emitter->
            val beans = mutableListOf<BannerBean>()
            for (item in list){
                BannerBean().apply {
                    id=listener.getId(item)
                    imageUrl= listener.imageUrl(item)
                    linkUrl= listener.linkUrl(item)
                    content= listener.content(item)
                    type= listener.type(item)
                    title= listener.title(item)
                    beans.add(this)
                }
            }
            emitter.onNext(beans)
            emitter.onComplete()
        }.takeWhile { fragment.view!=null }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                result(it)
            },{
                it.printStackTrace()
            })
    }

}
