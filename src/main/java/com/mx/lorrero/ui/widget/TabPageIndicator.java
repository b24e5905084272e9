/*
 * Draws a row of tabs for a ViewPager with an underline that follows scrolling. setViewPager must
 * run after the pager has its adapter. It registers this view as a page listener, builds one
 * equal-width clickable TextView per page title and records the current page. Scroll callbacks
 * store position and offset and redraw, so onDraw slides the underline between two tabs' text
 * widths. Page selection recolours the tabs.
 */
package com.mx.lorrero.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs taken from a ViewPager's page titles, with a line under the current one.
 * Tapping a tab moves the pager; moving the pager moves the line and the selected colour.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public enum IndicatorMode {
        /** Tabs share the width equally; the line is as wide as the tab's text. */
        MODE_WEIGHT_NOEXPAND_SAME
    }

    private ViewPager viewPager;
    private IndicatorMode indicatorMode = IndicatorMode.MODE_WEIGHT_NOEXPAND_SAME;
    private int indicatorColor = Color.RED;
    private int textColorSelected = Color.RED;
    private int textColor = Color.BLACK;
    private int textSize;
    private int position;
    private float positionOffset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, and without this call the underline would never be
        // painted.
        setWillNotDraw(false);
        // The default of 15sp is stored in pixels because updateTabs applies textSize as a pixel
        // size.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Clearing first makes a second call rebuild the tabs instead of appending to them.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter gets no tabs, and onDraw then draws nothing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        position = pager.getCurrentItem();
        positionOffset = 0;
        updateTabs();
    }

    public void setIndicatorMode(IndicatorMode mode) {
        indicatorMode = mode;
        invalidate();
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
        updateTabs();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public int getTextSize() {
        return textSize;
    }

    /** @param px text size in pixels */
    public void setTextSize(int px) {
        textSize = px;
        updateTabs();
    }

    private void updateTabs() {
        // The selected tab comes from the pager, not from position, because during a scroll
        // position is the page left of the drag.
        int selected = viewPager == null ? 0 : viewPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selected ? textColorSelected : textColor);
        }
        invalidate();
    }

    /** Left and right edges of the text of tab i. */
    private float[] lineBounds(int i) {
        TextView tab = (TextView) getChildAt(i);
        float textWidth = tab.getPaint().measureText(tab.getText().toString());
        float center = (tab.getLeft() + tab.getRight()) / 2f;
        return new float[]{center - textWidth / 2, center + textWidth / 2};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Guards against a pager that reports more pages than there are tabs.
        if (getChildCount() == 0 || position >= getChildCount()) return;
        float[] line = lineBounds(position);
        // Interpolates between this tab and the next. For example, if tab 0's text spans 40..80,
        // tab 1's spans 160..200 and the offset is 0.25, the line spans 70..110.
        if (positionOffset > 0 && position + 1 < getChildCount()) {
            float[] next = lineBounds(position + 1);
            line[0] += (next[0] - line[0]) * positionOffset;
            line[1] += (next[1] - line[1]) * positionOffset;
        }
        // The line is 2dp thick and sits on the bottom edge of the view.
        float height = 2 * getResources().getDisplayMetrics().density;
        paint.setColor(indicatorColor);
        canvas.drawRect(line[0], getHeight() - height, line[1], getHeight(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the page at the left of the scroll plus an offset from 0 to 1 toward
        // the next page.
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        updateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
