/*
 * Pull-to-refresh built from a header ProgressBar, added as the first child in the constructor,
 * and the content view, which is the last child. onInterceptTouchEvent takes a gesture from the
 * children once it moves down past the touch slop while canPull holds. onTouchEvent then moves the
 * content with translationY. A release at headerHeight or beyond sets refreshing, parks the
 * content there and calls the listener. refreshing blocks new pulls until finishRefresh animates
 * the content back to 0.
 */
package vc.xandroid.widget.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull to refresh around one content view: dragging down while the content is at its top moves it
 * down over a spinner; released past the spinner's height it stays there and the refresh listener
 * runs until {@link #finishRefresh()}.
 */
public class SmartRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SmartRefreshLayout refreshLayout);
    }

    /**
     * It is child 0, so views inflated from XML come after it and the content is found as the last
     * child.
     */
    private final ProgressBar header;
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private float startY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 60 dp. At density 2 this is 120 px, which serves as both the release threshold and the
        // offset held while refreshing.
        headerHeight = (int) (60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new ProgressBar(context);
        header.setVisibility(INVISIBLE);
        int size = (int) (30 * density);
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Centres the 30 dp spinner vertically in the header band. At density 2 the margin is (120
        // − 60) / 2 = 30 px.
        lp.topMargin = (headerHeight - size) / 2;
        addView(header, lp);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    /** This layout has no pull-up footer (lists load more through their adapter), so only false is meaningful. */
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        return this;
    }

    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        animateOffset(0);
        return this;
    }

    private View content() {
        // Needs a second child because child 0 is the header. With only the header there is no
        // content.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private boolean canPull() {
        View content = content();
        // canScrollVertically(-1) is false when the content cannot scroll up any further, that is,
        // when it sits at its top.
        return onRefreshListener != null && !refreshing && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down position of each gesture is recorded here because the children may consume the
        // DOWN event themselves.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) startY = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - startY > touchSlop && canPull()) {
            // Resets the origin to the point where the slop was crossed, so the offset starts at 0
            // instead of jumping by the slop.
            startY = ev.getY();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, or without content, events get the FrameLayout default handling and
        // cannot move the content.
        if (refreshing || content() == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                // The DOWN event arrives here only when no child consumed it. The gesture is
                // claimed only if a pull is possible.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                // The content moves half the finger distance and never goes above 0. Example: a
                // 300 px drag gives 150 px, which passes a 120 px threshold on release.
                setOffset(Math.max(0, (ev.getY() - startY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content().getTranslationY() >= headerHeight && onRefreshListener != null) {
                    refreshing = true;
                    animateOffset(headerHeight);
                    // The listener runs while the offset animation is still in progress. Until
                    // finishRefresh is called, canPull stays false.
                    onRefreshListener.onRefresh(this);
                } else {
                    animateOffset(0);
                }
                return true;
        }
        return true;
    }

    private void setOffset(float offset) {
        View content = content();
        if (content != null) content.setTranslationY(offset);
        // The header hides when the offset returns to exactly 0, such as at the end of
        // animateOffset(0).
        header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
    }

    private void animateOffset(float to) {
        View content = content();
        // Starts from the current translation, so an interrupted drag or refresh slides back
        // smoothly over 200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(content == null ? 0 : content.getTranslationY(), to);
        animator.addUpdateListener(a -> setOffset((float) a.getAnimatedValue()));
        animator.setDuration(200).start();
    }
}
