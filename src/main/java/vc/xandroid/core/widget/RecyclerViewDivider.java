/*
 * Sets item offsets on a RecyclerView and, when a colour was given, paints those offsets. Builder
 * collects the sizes and the optional colour, and the private constructor turns the colour into a
 * Paint. getItemOffsets picks the gap layout from the layout manager type. onDraw calls
 * getItemOffsets again for each visible child and fills the four strips around it.
 */
package vc.xandroid.core.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps between a RecyclerView's rows, in px: height below each row of a vertical list (or between
 * grid rows), width after each item of a horizontal list (or shared out between grid columns).
 * With a colour the gaps are painted in it.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final int height;
    private final int width;
    /**
     * Null when no colour was set, which makes onDraw draw nothing.
     */
    private final Paint paint;

    private RecyclerViewDivider(Builder builder) {
        height = builder.height;
        width = builder.width;
        if (builder.hasColor) {
            paint = new Paint();
            paint.setColor(builder.color);
        } else {
            paint = null;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int height;
        private int width;
        private int color;
        /**
         * A separate flag is needed because every int, 0 included, is a valid colour, so the
         * colour value alone cannot show whether it was set.
         */
        private boolean hasColor;

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder color(@ColorInt int color) {
            this.color = color;
            hasColor = true;
            return this;
        }

        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(this);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Cleared first because onDraw passes one Rect for every child, and only some sides are
        // set below.
        outRect.set(0, 0, 0, 0);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int position = parent.getChildAdapterPosition(view);
            // A view that is no longer bound to an adapter position, such as one being removed,
            // keeps zero offsets.
            if (position == RecyclerView.NO_POSITION) return;
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // The column is the position modulo the span count. Example: with 3 spans and width
            // 30, columns 0, 1 and 2 get left/right of 0/20, 10/10 and 20/0. Each item gives up 20
            // px, and each pair of neighbours adds up to a 30 px gap. Multiplying before dividing
            // keeps the integer rounding consistent across columns.
            int column = position % spanCount;
            outRect.left = column * width / spanCount;
            outRect.right = width - (column + 1) * width / spanCount;
            // Only rows after the first get the top gap.
            if (position >= spanCount) outRect.top = height;
        } else if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            outRect.right = width;
        } else {
            // Vertical linear lists, other layout managers and a null manager all fall through to
            // a gap below the item.
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (paint == null) return;
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            getItemOffsets(offsets, child, parent, state);
            // The four rects cover the left, right, top and bottom offset strips. The top and
            // bottom strips extend across the side strips to fill the corners. A side with zero
            // offset gives an empty rect.
            c.drawRect(child.getLeft() - offsets.left, child.getTop() - offsets.top, child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop() - offsets.top, child.getRight() + offsets.right, child.getBottom(), paint);
            c.drawRect(child.getLeft() - offsets.left, child.getTop() - offsets.top, child.getRight() + offsets.right, child.getTop(), paint);
            c.drawRect(child.getLeft() - offsets.left, child.getBottom(), child.getRight() + offsets.right, child.getBottom() + offsets.bottom, paint);
        }
    }
}
