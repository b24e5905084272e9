package vc.xandroid.core.image.gilde

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** An ImageView that loads its picture through Glide. */
open class GlideImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun load(url: String) {
        // Glide.with(this) ties the load to the lifecycle of this view's host; a newer load into
        // this view replaces a pending one.
        Glide.with(this).load(url).into(this)
    }

    fun loadDrawable(@DrawableRes resId: Int) {
        Glide.with(this).load(resId).into(this)
    }

    /** Loads the picture cropped to a circle, as for avatars. */
    fun loadCircle(url: String) {
        Glide.with(this).load(url).apply(RequestOptions.circleCropTransform()).into(this)
    }
}
