/*
 * Builds a single-row item in code: an optional left icon, a single-line main text, a
 * right-aligned text, a right arrow and an optional bottom divider, all children of this
 * FrameLayout. The constructor reads every styled attribute into fields and recycles the array
 * before initView creates the children, so each child is sized and styled from those fields. All
 * horizontal spacing comes from margins. The main text's left margin is derived from the icon
 * width, the padding and the left margin, and both texts reserve room on the right for the arrow.
 * Chainable setters return this and edit the existing children after construction.
 */
package vc.xandroid.widget.text

import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.exkt.gone
import vc.xandroid.core.exkt.pt2px
import vc.xiayu.xandroid.R

/**
 * 带icon与右侧图片的itemview
 */
class ItemLabelView : FrameLayout {
    /**
     * Drawable resource for the left icon, or 0 when the attribute is absent.
     */
    private var icon: Int = 0
    private var iconArrow: Int = 0
    private var text: CharSequence? = null
    private var textHint: CharSequence? = null
    private var rightTextStr: CharSequence? = null
    private var rightTextHint: CharSequence? = null
    private var textSize: Float = 0f
    private var textColor: Int = 0
    private var textHintColor: Int = 0
    private var rightTextColor: Int = 0
    /**
     * Icon width in pixels. When it is nonzero, initView adds the icon view and pushes the main
     * text to the right of it.
     */
    private var iconWith: Int = 0
    private var iconHeight: Int = 0
    private var iconArrowWith: Int = 0
    private var iconArrowHeight: Int = 0
    /**
     * Gap in pixels between the icon and the main text. With no icon, it becomes the text's own
     * left margin.
     */
    private var padding: Float = 0f
    private var leftMargin: Int = 0
    private var iconArrowRightMargin: Int = 0
    /**
     * 底部分割线
     */
    private var isSplitLine: Boolean = false
    @ColorInt
    private var splitLineColor: Int = 0
    private var splitLineLeftMargin: Float = 0f

    /**
     * 左侧Icon
     */
    private lateinit var iconView: ImageView
    private lateinit var textView: TextView
    private lateinit var rightTextView: TextView
    private lateinit var arrowView: View
    var cornerRadiusTL = 30f
    var cornerRadiusTR = 30f
    var cornerRadiusBL = 30f
    var cornerRadiusBR = 30f

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):super(context, attrs, defStyleAttr) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ItemLabelView)
        icon = array.getResourceId(R.styleable.ItemLabelView_itemLabelIcon, 0)
        iconArrow =
                array.getResourceId(R.styleable.ItemLabelView_itemLabelIconArrow, R.mipmap.ic_arrow_more)
        text = array.getString(R.styleable.ItemLabelView_itemLabelText)
        textHint = array.getString(R.styleable.ItemLabelView_itemLabelTextHint)
        rightTextStr = array.getString(R.styleable.ItemLabelView_itemLabelRightText)
        rightTextHint = array.getText(R.styleable.ItemLabelView_itemLabelRightTextHint)

        // Read as pixels. It is applied with COMPLEX_UNIT_PX so that it is not scaled a second
        // time.
        textSize = array.getDimension(R.styleable.ItemLabelView_itemLabelTextSize, 0f)

        textColor =
                array.getColor(R.styleable.ItemLabelView_itemLabelTextColor, android.R.color.background_dark.getColorEx())
        textHintColor =
                array.getColor(R.styleable.ItemLabelView_itemLabelTextHintColor, android.R.color.darker_gray.getColorEx())
        rightTextColor =
                array.getColor(R.styleable.ItemLabelView_itemLabelRightTextColor, Color.parseColor("#aaaaaa"))

        // Shared fallback: the separate width and height attributes each default to this value
        // when they are absent.
        val ivSize = array.getDimension(R.styleable.ItemLabelView_itemLabelIconSize, 0f)
        iconWith = array.getDimension(R.styleable.ItemLabelView_itemLabelIconWith, ivSize).toInt()
        iconHeight = array.getDimension(R.styleable.ItemLabelView_itemLabelIconHeight, ivSize).toInt()
        iconArrowWith =
                array.getDimension(R.styleable.ItemLabelView_itemLabelIconArrowWith, 15f.pt2px()).toInt()
        iconArrowHeight =
                array.getDimension(R.styleable.ItemLabelView_itemLabelIconArrowHeight, 26f.pt2px()).toInt()
        padding = array.getDimension(R.styleable.ItemLabelView_itemLabelPadding, 0f)
        leftMargin =
                array.getDimension(R.styleable.ItemLabelView_itemLabelLeftMargin, 0f).toInt()
        iconArrowRightMargin =
                array.getDimension(R.styleable.ItemLabelView_itemLabelIconArrowRightMargin, 30f.pt2px()).toInt()
        isSplitLine = array.getBoolean(R.styleable.ItemLabelView_itemLabelSplitLine, true)
        // Divider colour and indent are read only when the divider is enabled; otherwise they stay
        // 0.
        if (isSplitLine) {
            splitLineColor =
                    array.getColor(R.styleable.ItemLabelView_itemLabelSplitLineColor, Color.parseColor("#DCDCDC"))
            splitLineLeftMargin = array.getDimension(R.styleable.ItemLabelView_itemLabelSplitLineLeftMargin, 0f)
        }
        array.recycle()
        initView()
    }


    private fun initView() {
        textView = TextView(context)
        if (textHint != null) {
            textView.hint = textHint
            if (textHintColor != 0) textView.setHintTextColor(textHintColor)
        }

        if (text != null) {
            textView.text = text
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.setTextColor(textColor)
        textView.isSingleLine = true
        textView.ellipsize = TextUtils.TruncateAt.END

        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_VERTICAL
        //当icon宽度有效时 text自动设置padding
        if (iconWith != 0) {
            addIconView()
            // For example, iconWith 40, padding 10 and leftMargin 20 give a text left margin of
            // 70, which places the text just past the icon that starts at 20.
            params.leftMargin = (iconWith + padding + leftMargin).toInt()
        } else if (padding != 0f) {
            params.leftMargin = padding.toInt()
        }
        // Reserves the arrow width plus 45 pt2px units on the right so the text stays clear of the
        // arrow.
        params.rightMargin = (iconArrowWith + 45f.pt2px()).toInt()
        // addViewInLayout adds the child without requesting a layout pass, which is enough while
        // the view is still being constructed.
        addViewInLayout(textView, -1, params)
        // Must run before the rightText call below, because that call writes to rightTextView.
        initRightTextView()
        //添加arrowicon
        arrowView = View(context)
        // The arrow is a plain View whose background drawable is stretched to the configured arrow
        // width and height.
        val p = FrameLayout.LayoutParams(iconArrowWith, iconArrowHeight)
        p.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        p.rightMargin = iconArrowRightMargin
        arrowView.setBackgroundResource(iconArrow)
        addViewInLayout(arrowView, -1, p)

        if (isSplitLine)
            addSplitLine()

        if (rightTextStr != null) {
            rightText(rightTextStr.toString())
        }
    }

    private fun initRightTextView() {
        // The guard stops a second call from adding a duplicate right text view.
        if (::rightTextView.isInitialized) return
        rightTextView = TextView(context).apply {
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END

            // The right text is drawn 2 pixels smaller than the main text.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 2)
            setTextColor(rightTextColor)
            if (textHintColor != 0) setHintTextColor(textHintColor)
            if (rightTextHint != null) {
                hint = rightTextHint
            }
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.rightMargin = (iconArrowWith + 45f.pt2px()).toInt()
            // The left margin limits how far left the right text can grow, which leaves room for
            // the main text.
            params.leftMargin = (iconArrowWith + 245f.pt2px()).toInt()
            params.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            // Qualified so that the call targets this layout and not the TextView receiver of
            // apply.
            this@ItemLabelView.addViewInLayout(this, -1, params)
        }
    }

    private fun addSplitLine() {
        val splitLine = View(context)
        // The height is the pt2px result truncated to whole pixels.
        val sparams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1.3f.pt2px().toInt())
        sparams.gravity = Gravity.BOTTOM
        sparams.leftMargin = splitLineLeftMargin.toInt()
        splitLine.setBackgroundColor(splitLineColor)
        addViewInLayout(splitLine, -1, sparams)
    }

    private fun addIconView() {
        // The guard lets icon() run after initView has already added the icon without adding a
        // second one.
        if (!::iconView.isInitialized) {
            iconView = ImageView(context)
            val ivParms = FrameLayout.LayoutParams(iconWith, iconHeight)
            ivParms.gravity = Gravity.CENTER_VERTICAL
            if (leftMargin != 0) ivParms.leftMargin = leftMargin
            ivParms.topMargin = 1f.pt2px().toInt()
            iconView.setBackgroundResource(icon)
            addViewInLayout(iconView, -1, ivParms)
        }
    }

    /**
     * Width and height are given in pt2px units, and 0 keeps the current size. If no icon existed
     * before, it is created here at the XML size, which is 0 when iconWith is 0.
     */
    fun icon(@DrawableRes icon: Int, width: Float = 0f, height: Float = 0f): ItemLabelView {
        addIconView()
        if (width != 0f) {
            val lp = iconView.layoutParams as FrameLayout.LayoutParams
            lp.width = width.pt2px().toInt()//换算等比dp
            val textLp = textView.layoutParams as FrameLayout.LayoutParams
            // As in initView: the text starts after leftMargin, the icon and padding.
            textLp.leftMargin = (lp.width + padding + leftMargin).toInt()//icon宽度+padding
        }
        if (height != 0f) {
            val lp = iconView.layoutParams as FrameLayout.LayoutParams
            lp.height = height.pt2px().toInt()//换算等比dp
        }
        iconView.setBackgroundResource(icon)
        return this
    }

    fun text(text: String): ItemLabelView {
        textView.text = text
        return this
    }

    fun rightText(text: String): ItemLabelView {
        // Text and hint are kept exclusive: each of these two setters clears the other.
        rightTextView.hint = ""
        rightTextView.text = text
        return this
    }

    fun rightHintText(text: String): ItemLabelView {
        rightTextView.text = ""
        rightTextView.hint = text
        return this
    }

    fun rightTextColor(@ColorInt color: Int): ItemLabelView {
        rightTextView.setTextColor(color)
        return this
    }

    /**
     * Returns an empty string when no main text was set.
     */
    fun text() = textView.text.toString()

    /**
     * Hides the arrow, moves the right text toward the edge into the arrow's space and disables
     * the row.
     */
    fun hideArrow(): ItemLabelView {
        arrayOf(arrowView).gone()
        val rightTextParams = rightTextView.layoutParams as FrameLayout.LayoutParams
        // With default sizes in pt2px units, the margin goes from 15 + 45 down to 15 + 45 - 30.
        rightTextParams.rightMargin -= iconArrowRightMargin
        isEnabled = false
        return this
    }
}
