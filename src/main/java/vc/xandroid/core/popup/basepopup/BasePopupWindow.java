package vc.xandroid.core.popup.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A full-window popup that shows the view returned by {@link #onCreateContentView()}, sized by the
 * constructor's width and height (-1 = match parent) and centred over the activity. A tap beside the
 * content dismisses it when allowed; the back key dismisses it unless disabled. Show and dismiss
 * play the animations of {@link #onCreateShowAnimation()} and {@link #onCreateDismissAnimation()}.
 */
public abstract class BasePopupWindow {

    /** Called right before the popup shows; returning false cancels the show. */
    public interface OnBeforeShowCallback {
        boolean onBeforeShow(View popupView, View anchorView, boolean hasShowAnimation);
    }

    public abstract static class OnDismissListener {
        public abstract void onDismiss();
    }

    private final Context context;
    private final FrameLayout decorView;
    private final View contentView;
    private final PopupWindow popupWindow;
    private boolean allowDismissWhenTouchOutside = true;
    private boolean backPressEnable = true;
    private boolean dismissing;
    private OnBeforeShowCallback onBeforeShowCallback;
    private OnDismissListener onDismissListener;

    /**
     * width and height size only the content; the window itself always fills the screen.
     */
    public BasePopupWindow(Context context, int width, int height) {
        this.context = context;
        decorView = new FrameLayout(context);
        // Called from the constructor, before subclass fields are set, so the override must not
        // rely on them; createPopupById needs only context and decorView, both already set.
        contentView = onCreateContentView();
        decorView.addView(contentView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        // Taps on the content also reach this listener unless the content consumes them, for
        // example by being clickable.
        decorView.setOnClickListener(v -> {
            if (allowDismissWhenTouchOutside) dismiss();
        });
        // Focusable, so the popup receives the back key.
        popupWindow = new PopupWindow(decorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            @Override
            public void dismiss() {
                // Only our own dismiss() closes the window; the back key comes here first.
                if (dismissing) super.dismiss();
                else if (backPressEnable) BasePopupWindow.this.dismiss();
            }
        };
        // A background lets older platforms route the back key to the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(() -> {
            // Reset first so a later dismiss() works again and the listener may show the popup
            // anew.
            dismissing = false;
            // Drops the fill-after dismiss animation so the next show starts from the normal
            // state.
            contentView.clearAnimation();
            if (onDismissListener != null) onDismissListener.onDismiss();
        });
    }

    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    protected View createPopupById(@LayoutRes int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, decorView, false);
    }

    public View getContentView() {
        return contentView;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) contentView.findViewById(id);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /** Shows the popup over the window of the activity that {@link #getContext()} belongs to. */
    public void showPopupWindow() {
        if (isShowing()) return;
        // The context must have an Activity in its ContextWrapper chain, or the cast below throws
        // ClassCastException.
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        View anchor = ((Activity) c).getWindow().getDecorView();
        Animation showAnimation = onCreateShowAnimation();
        // The animation is created before the callback so the callback knows whether one will
        // play.
        if (onBeforeShowCallback != null && !onBeforeShowCallback.onBeforeShow(contentView, anchor, showAnimation != null))
            return;
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        if (showAnimation != null) contentView.startAnimation(showAnimation);
    }

    /** Plays the dismiss animation, then closes the window (the dismiss listener runs then). */
    public void dismiss() {
        // A second call during the dismiss animation is ignored.
        if (!isShowing() || dismissing) return;
        dismissing = true;
        Animation dismissAnimation = onCreateDismissAnimation();
        if (dismissAnimation == null) {
            // The window closes at once; the dismiss listener resets dismissing.
            popupWindow.dismiss();
            return;
        }
        // Holds the last frame until the window closes, so the content does not flash back.
        dismissAnimation.setFillAfter(true);
        contentView.startAnimation(dismissAnimation);
        // The delay is the animation's duration alone; any start offset is not added.
        contentView.postDelayed(popupWindow::dismiss, dismissAnimation.getDuration());
    }

    public boolean getAllowDismissWhenTouchOutside() {
        return allowDismissWhenTouchOutside;
    }

    public void setAllowDismissWhenTouchOutside(boolean allowDismissWhenTouchOutside) {
        this.allowDismissWhenTouchOutside = allowDismissWhenTouchOutside;
    }

    public boolean getBackPressEnable() {
        return backPressEnable;
    }

    public void setBackPressEnable(boolean backPressEnable) {
        this.backPressEnable = backPressEnable;
    }

    /** Covers the status bar too when true. */
    public void setPopupWindowFullScreen(boolean fullScreen) {
        popupWindow.setClippingEnabled(!fullScreen);
    }

    public void setOnBeforeShowCallback(OnBeforeShowCallback onBeforeShowCallback) {
        this.onBeforeShowCallback = onBeforeShowCallback;
    }

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    protected Animation getDefaultScaleAnimation() {
        return getDefaultScaleAnimation(true);
    }

    protected Animation getDefaultScaleAnimation(boolean isShow) {
        float from = isShow ? 0f : 1f;
        // Show scales from 0 to 1 and dismiss from 1 to 0, around the content's centre.
        ScaleAnimation animation = new ScaleAnimation(from, 1f - from, from, 1f - from,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        return animation;
    }

    /** Moves vertically between fractions of the content's own height. */
    protected Animation getTranslateVerticalAnimation(float from, float to, int durationMs) {
        // from and to are fractions of the content's height, e.g. 1 to 0 slides up from one height
        // below the resting place.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        animation.setDuration(durationMs);
        return animation;
    }
}
