// Stand-in for Android-PickerView's com.contrarywind.view.WheelView (library not in the registry):
// a simple wheel holding items and a current index, drawn as rows around a framed centre row;
// dragging moves the index. Items show their IPickerViewData text, else toString().
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final List<Object> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;
    private boolean cyclic;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private int dividerColor = 0xFFD5D5D5;
    private float lineSpacingMultiplier = 1.6f;
    private int itemsVisibleCount = 9;
    private OnItemSelectedListener listener;
    private float downY;
    private int downIndex;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    /** Replaces the items, keeping the current index where it still fits. Does not notify. */
    public void setItems(List<?> list) {
        items.clear();
        if (list != null) items.addAll(list);
        current = Math.max(0, Math.min(current, items.size() - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    /** Selects an item (wrapping round when cyclic) and tells the listener if the index changed. */
    public void setCurrentItem(int index) {
        int n = items.size();
        int i = cyclic && n > 0 ? ((index % n) + n) % n : Math.max(0, Math.min(index, n - 1));
        if (i == current) return;
        current = i;
        invalidate();
        // The library's setCurrentItem only moves the selection and redraws, and its listener
        // fires only once a user scroll settles. Here every change in code also notifies, which
        // TimePickerView absorbs with its linking flag.
        if (listener != null) listener.onItemSelected(i);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setTextSize(float sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public void setItemsVisibleCount(int count) {
        itemsVisibleCount = count;
        requestLayout();
    }

    private float itemHeight() {
        return paint.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize((int) (itemHeight() * itemsVisibleCount), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = itemHeight();
        float centreY = getHeight() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, centreY - rowHeight / 2, getWidth(), centreY - rowHeight / 2, paint);
        canvas.drawLine(0, centreY + rowHeight / 2, getWidth(), centreY + rowHeight / 2, paint);
        int n = items.size();
        for (int k = -itemsVisibleCount / 2; k <= itemsVisibleCount / 2; k++) {
            int i = current + k;
            if (cyclic && n > 0) i = ((i % n) + n) % n;
            else if (i < 0 || i >= n) continue;
            Object item = items.get(i);
            paint.setColor(k == 0 ? textColorCenter : textColorOut);
            canvas.drawText(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item),
                    getWidth() / 2f, centreY + k * rowHeight - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    /**
     * Each move turns drag distance straight into a whole-row index and notifies at once; the
     * library's WheelView scrolls smoothly with fling and reports the selection only after
     * scrolling stops.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downIndex = current;
        } else {
            setCurrentItem(downIndex + Math.round((downY - event.getY()) / itemHeight()));
        }
        return true;
    }
}
