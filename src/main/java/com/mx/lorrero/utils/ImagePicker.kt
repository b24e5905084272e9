/*
 * Opens the Album library's image picker from a fragment, hands the chosen images to a compressor
 * and reports the compressed files back. Callers set callbacks through chainable setters, then
 * call the no-argument start(), which builds the picker from the stored count, preselection and
 * listeners. Each picked result goes first to the optional raw-file listener, then becomes a list
 * of Files for Compressor, whose start, success and error callbacks forward to the stored
 * listeners.
 */
package com.mx.lorrero.utils

import android.support.v4.app.Fragment
import com.mx.lorrero.R
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.BasicAlbumWrapper
import com.yanzhenjie.album.api.BasicChoiceWrapper
import com.yanzhenjie.album.api.widget.Widget
import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.utils.Compressor
import java.io.File

class ImagePicker(val frgmt: Fragment) {
    /**
     * A value of 1 opens single-choice mode; any other value opens multiple-choice mode with this
     * limit.
     */
    private var selectCount = 1
    private lateinit var successListener: (List<File>) -> Unit
    /**
     * Read only in multiple-choice mode, where these items show as preselected.
     */
    private var checked:ArrayList<AlbumFile> = arrayListOf()
    private lateinit var errorListener: (String) -> Unit
    fun success(listener:(List<File>)->Unit):ImagePicker{
        successListener = listener
        return this
    }

    fun selectCount(count:Int):ImagePicker{
        selectCount = count
        return this
    }

    /**
     * Unlike the other setters this returns Unit, so it ends a chain and must be called on its own
     * before start().
     */
    fun checkedList(checked:ArrayList<AlbumFile>){
        this.checked = checked
    }


    private lateinit var startListener:()->Unit
    fun start(listener: () -> Unit): ImagePicker {
        startListener = listener
        return this
    }
    private lateinit var selectedOriginalFilesListener:((ArrayList<AlbumFile>)->Unit)
    fun selectedOriginalFiles(files: ((ArrayList<AlbumFile>) -> Unit)):ImagePicker{
        selectedOriginalFilesListener = files
        return this
    }

    fun error(listener: (String) -> Unit): ImagePicker {
        errorListener = listener
        return this
    }

    /**
     * success and error must be set first, because both lateinit listeners are invoked without an
     * initialization check; the start and selectedOriginalFiles hooks are checked and optional.
     */
    fun start() {

        val colorEx = getColorEx(R.color.TextOrange)

        Album.image(frgmt)
                .run {
                    // For example, selectCount(3) gives a multiple choice capped at 3 with checked
                    // preselected, while selectCount(1) ignores checked.
                    val selector = if (selectCount == 1)
                        singleChoice()
                    else
                        multipleChoice().selectCount(selectCount).checkedList(checked)
                    (selector as BasicChoiceWrapper<*, *, *, *>)
                }
                .camera(true)
                .columnCount(3)
                .widget(Widget.newDarkBuilder(frgmt.context)
                        .toolBarColor(colorEx)
                        .statusBarColor(colorEx)
                        .mediaItemCheckSelector(getColorEx(R.color.textGrayDark),colorEx)
                        .bucketItemCheckSelector(colorEx,colorEx)
                        .title("选择照片").build()
                )
                .let { it as BasicAlbumWrapper<BasicAlbumWrapper<*, ArrayList<AlbumFile>, String, *>, ArrayList<AlbumFile>, String, *> }.onResult { result ->

                    if (::selectedOriginalFilesListener.isInitialized) {
                        // Receives the unmodified AlbumFile list before compression begins.
                        selectedOriginalFilesListener.invoke(result)
                    }

                    val files = mutableListOf<File>()
                    // Builds one File per picked item, in result order, from its path.
                    for (index in 0 until result.size) {
                        files.add(File(result[index].path))
                    }
                    Compressor(frgmt).start {
                        if (::startListener.isInitialized) {
                            startListener.invoke()
                        }
                    }.success {
                        successListener.invoke(it)
                    }.error {
                        errorListener.invoke(it)
                        // A compression error goes to the listener and is also shown as a toast.
                        XToast.show("压缩出错：$it")
                    }.compress(files)
                }
                .onCancel { }
                .start()
    }

}
