/*
 * Shows an icon and a text label inside a FrameLayout, placing the icon left of, above, right of
 * or below the text by setting gravity and margins on each child rather than by using a linear
 * layout. The init block reads the styled attributes into fields, and then initView builds both
 * children once and places them by iconSeat. For right and bottom placement, the text is measured
 * first so that the icon can be pushed past it; setText repeats that measurement only for the
 * right case. Pressed and enabled changes go to an AlphaViewHelper that is created on first use.
 */
package vc.xandroid.widget.text

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.utils.AlphaViewHelper
import vc.xiayu.xandroid.R

class TextIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These are the codes that iconSeat is compared against in initView and setText; any other
     * value matches no branch, so both children keep default top-start gravity with no margins and
     * overlap.
     */
    private var LEFT = 0
    private val TOP = 1
    private val RIGHT = 2
    private val BOTTOM = 3
    private var icon: Int = 0
    private var text: String? = null

    private var textSize: Float = 0f
    private var isSingleLine: Boolean = false
    private var textColor: Int = 0

    /**
     * Width and height each fall back to the shared icon size attribute, so an icon size of 24px
     * with no explicit height gives a height of 24.
     */
    private var iconWith: Int = 0
    private var iconHeight: Int = 0

    private var padding: Float = 0f
    private var iconSeat: Int = 0

    private lateinit var textView: TextView
    private lateinit var iconView: ImageView

    private var mAlphaViewHelper: AlphaViewHelper? = null

    private var mLabelText: CharSequence? = null

    private var mContentText: CharSequence? = null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.TextIconView)
        icon = array.getResourceId(R.styleable.TextIconView_textIconViewIcon, 0)
        text = array.getString(R.styleable.TextIconView_textIconViewText)
        textSize = array.getDimension(R.styleable.TextIconView_textIconViewTextSize, 0f)
        isSingleLine = array.getBoolean(R.styleable.TextIconView_textIconViewSingleLine, false)
        // The color attribute is applied to the TextView as read, while the later setTextColor
        // overloads pass their argument through getColorEx first.
        textColor = array.getColor(R.styleable.TextIconView_textIconViewTextColor, getColorEx(android.R.color.background_dark))
        val iconSize = array.getDimension(R.styleable.TextIconView_textIconViewIconSize, 0f)
        iconWith = array.getDimension(R.styleable.TextIconView_textIconViewIconWith, iconSize).toInt()
        iconHeight = array.getDimension(R.styleable.TextIconView_textIconViewIconHeight, iconSize).toInt()
        padding = array.getDimension(R.styleable.TextIconView_textIconViewPadding, 0f)
        iconSeat = array.getInt(R.styleable.TextIconView_textIconViewIconSeat, LEFT)
        array.recycle()
        initView()
    }

    private fun initView() {
        iconView = ImageView(context)
        val iconParams = LayoutParams(iconWith, iconHeight)
        iconView.setBackgroundResource(icon)
        // iconParams stays attached to iconView, so the gravity and margins set on it in the when
        // below still take effect.
        addViewInLayout(iconView, -1, iconParams)

        textView = TextView(context)
        text?.let { textView.text = it }
        if (isSingleLine) {
            textView.isSingleLine = true
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.setTextColor(textColor)
        val textParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        when (iconSeat) {
            LEFT -> {
                iconParams.gravity = Gravity.CENTER_VERTICAL
                // The text starts after the icon plus padding, for example an icon width of 24
                // with padding 8.5 gives a left margin of 32, because toInt truncates.
                textParams.leftMargin = (iconWith + padding).toInt()
                textParams.gravity = Gravity.CENTER_VERTICAL
            }
            TOP -> {
                iconParams.gravity = Gravity.CENTER_HORIZONTAL
                textParams.topMargin = (iconHeight + padding).toInt()
                textParams.gravity = Gravity.CENTER_HORIZONTAL
            }
            RIGHT -> {
                textParams.gravity = Gravity.CENTER_VERTICAL
                // An UNSPECIFIED spec lets the text take its natural size whatever the parent's
                // width is, so measuredWidth is the whole text width that the icon must clear.
                val measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                textView.measure(measureSpec, measureSpec)
                val newWith = textView.measuredWidth
                iconParams.gravity = Gravity.CENTER_VERTICAL
                iconParams.leftMargin = (newWith + padding).toInt()
            }
            BOTTOM -> {
                val measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                textView.measure(measureSpec, measureSpec)
                val newHeight = textView.measuredHeight
                iconParams.gravity = Gravity.CENTER_HORIZONTAL
                iconParams.topMargin = (newHeight + padding).toInt()
                textParams.gravity = Gravity.CENTER_HORIZONTAL
                // The text has a bottom margin as tall as the icon plus padding, so that the
                // FrameLayout's wrapped height also takes in the icon that is pushed below the
                // text.
                textParams.bottomMargin = (iconHeight + padding).toInt()

            }
        }
        addViewInLayout(textView, -1, textParams)
    }


    /**
     * The helper is created on first access and kept, so after that the safe calls below always
     * reach it.
     */
    private val alphaViewHelper: AlphaViewHelper?
        get() {
            if (mAlphaViewHelper == null) {
                mAlphaViewHelper = AlphaViewHelper(this)
            }
            return mAlphaViewHelper
        }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)

        alphaViewHelper?.onPressedChanged(this, pressed)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alphaViewHelper?.onEnabledChanged(this, enabled)
    }

    fun setText(text: String): TextIconView {
        textView.text = text
        if (iconSeat == RIGHT) {
            // Only right placement depends on the text width, so only this case recomputes the
            // icon's left margin when the text changes.
            val iconParams = iconView.layoutParams as LayoutParams
            val measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            textView.measure(measureSpec, measureSpec)
            val newWith = textView.measuredWidth
            iconParams.leftMargin = (newWith + padding).toInt()
        }
        return this
    }

    fun getText(): CharSequence{
        return textView.text ?:throw KotlinNullPointerException()
    }

    /**
     * 隐藏icon
     * */
    fun hideIcon(){
        // The icon is made GONE, but the margins computed in initView still reserve its space
        // beside the text.
        iconView.visibility = GONE
    }
    fun setTextColor(color: Int): TextIconView {
        textView.setTextColor(getColorEx(color))
        return this
    }

    fun setTextColor(color: String): TextIconView {
        textView.setTextColor(getColorEx(color))
        return this
    }


}
