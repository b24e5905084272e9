/*
 * A Button that passes its pressed and enabled changes, and two alpha flags, to an AlphaViewHelper
 * that is created on first use. A styled boolean, read once at construction, decides whether
 * pressed changes are passed on; it is true when the XML leaves it unset.
 */
package vc.xandroid.widget.text

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

import vc.xandroid.core.utils.AlphaViewHelper
import vc.xiayu.xandroid.R

open class AlphaButtonView : Button {
    private var alphaViewHelper: AlphaViewHelper? = null
    private var isAlphaOnPress: Boolean = false
    /**
     * Builds the helper the first time it is read and hands back that same instance on every later
     * read, so all calls share one helper.
     */
    private val helper: AlphaViewHelper
        get() {
            if (alphaViewHelper == null) alphaViewHelper = AlphaViewHelper(this)
            return alphaViewHelper!!
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):super(context, attrs, defStyleAttr){
        val array = context.obtainStyledAttributes(attrs, R.styleable.AlphaButtonView)
        isAlphaOnPress = array.getBoolean(R.styleable.AlphaButtonView_isAlphaOnPress, true)
        array.recycle()
    }

    override fun setPressed(pressed: Boolean) {
        // The superclass updates the pressed state first, so the helper runs after the view
        // already reflects the new state.
        super.setPressed(pressed)
        if (isAlphaOnPress)
            helper.onPressedChanged(this, pressed)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Runs regardless of isAlphaOnPress, which only gates the pressed state.
        helper.onEnabledChanged(this, enabled)
    }

    fun setChangeAlphaWhenPress(changeAlphaWhenPress: Boolean) {
        helper.setChangeAlphaWhenPress(changeAlphaWhenPress)
    }

    fun setChangeAlphaWhenDisable(changeAlphaWhenDisable: Boolean) {
        helper.setChangeAlphaWhenDisable(changeAlphaWhenDisable)
    }
}
