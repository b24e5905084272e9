package vc.xandroid.widget.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import vc.xiayu.xandroid.R;

/**
 * Wraps a page's content and can cover it with a loading, empty, error or no-network status. The
 * empty, error and no-network covers call the retry listener when tapped. The layout tags itself
 * with {@link #TAG}, so callers find it with findViewWithTag.
 */
public class MultipleStatusLayout extends FrameLayout {
    public static final String TAG = "MultipleStatusLayout";

    public interface OnRetryListener {
        void onRetry(View view);
    }

    private OnRetryListener onRetryListener;
    private View statusView;

    public MultipleStatusLayout(Context context) {
        this(context, null);
    }

    public MultipleStatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The tag is how callers find this layout with findViewWithTag(TAG); setting another tag
        // breaks that lookup.
        setTag(TAG);
    }

    public void showLoading() {
        // The loading cover has no retry, but it still blocks taps on the content.
        showStatus(new ProgressBar(getContext()), false);
    }

    public void showEmpty() {
        showStatus(message("暂无数据"), true);
    }

    public void showError() {
        showStatus(message("加载失败，点击重试"), true);
    }

    public void showNoNetwork() {
        showStatus(message(getContext().getString(R.string.http_exception_network) + "，点击重试"), true);
    }

    public void showContent() {
        showStatus(null, false);
    }

    public boolean hasRetryListener() {
        return onRetryListener != null;
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    private TextView message(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return textView;
    }

    /** Replaces the current cover with one centring the given view (none for the content). */
    private void showStatus(View view, boolean retry) {
        // There is one cover at a time: the previous one is removed before a new one goes in.
        if (statusView != null) removeView(statusView);
        statusView = null;
        if (view == null) return;
        FrameLayout cover = new FrameLayout(getContext());
        cover.setBackgroundColor(Color.WHITE);
        // Clickable even without retry, so taps do not reach the content beneath.
        cover.setClickable(true);
        if (retry) cover.setOnClickListener(v -> {
            // The listener is read at tap time, so it can be set after the cover is shown.
            if (onRetryListener != null) onRetryListener.onRetry(v);
        });
        cover.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added last, so it draws over the content and fills the layout.
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        statusView = cover;
    }
}
