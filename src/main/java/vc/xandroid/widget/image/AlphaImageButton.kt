package vc.xandroid.widget.image

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/** An image button that fades to half opacity while pressed. */
class AlphaImageButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun setPressed(pressed: Boolean) {
        // Any alpha set elsewhere is overwritten on every press and release.
        super.setPressed(pressed)
        alpha = if (pressed) 0.5f else 1f
    }
}
