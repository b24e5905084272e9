/*
 * A chainable title bar built in code. It is a FrameLayout at least 48dp high holding three
 * full-height TextViews: the title centred, and the left and right items pinned to the start and
 * end. Each setter changes one of these views and returns the bar, so
 * title(...).leftTitleDrawable(...) chains.
 */
package com.mx.lorrero.ui.widget.topbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Title bar: a centred title, a left item (the back arrow) and a right item, built in code.
 * Every setter returns the bar so calls chain.
 */
public class TopBar extends FrameLayout {
    private final TextView tvLeft;
    private final TextView tvTitle;
    private final TextView tvRight;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(dp(48));
        // The title is added first, so the left and right items lie above it where they overlap
        // and take taps there.
        tvTitle = text(Gravity.CENTER, 17);
        tvLeft = text(Gravity.START | Gravity.CENTER_VERTICAL, 15);
        tvRight = text(Gravity.END | Gravity.CENTER_VERTICAL, 15);
    }

    /**
     * The layout gravity places the view inside the bar, while the text gravity centres the text
     * vertically within that view.
     */
    private TextView text(int gravity, int sp) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // 15dp of padding on each side widens the area that takes taps.
        tv.setPadding(dp(15), 0, dp(15), 0);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return tv;
    }

    private int dp(int dp) {
        // The result is truncated to int. For example, 15dp at density 1.5 gives 22 pixels.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public TopBar title(String text) {
        tvTitle.setText(text);
        return this;
    }

    public String title() {
        return tvTitle.getText().toString();
    }

    public TopBar titleColor(int color) {
        tvTitle.setTextColor(color);
        return this;
    }

    public TopBar leftTitleDrawable(int resId) {
        // The drawable goes on the left at its own size. A resId of 0 removes it, and the other
        // sides are always cleared.
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        return this;
    }

    public TopBar leftTitleOnClick(View.OnClickListener listener) {
        tvLeft.setOnClickListener(listener);
        return this;
    }

    public TopBar rightTitleText(String text) {
        tvRight.setText(text);
        return this;
    }

    public TopBar rightTitleColor(int color) {
        tvRight.setTextColor(color);
        return this;
    }

    public TopBar rightTitleOnClick(View.OnClickListener listener) {
        tvRight.setOnClickListener(listener);
        return this;
    }

    public TopBar backgroundResource(int resId) {
        setBackgroundResource(resId);
        return this;
    }
}
