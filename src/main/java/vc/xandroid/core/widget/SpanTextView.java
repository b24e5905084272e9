/*
 * Applies character styles to ranges of the view's current text and returns this so calls can be
 * chained. The public setters build a span, and span(String, …) finds the first match. span(int,
 * int, …) copies the current text with its existing spans into a SpannableString, adds the new
 * span and sets the result back. Earlier styles therefore survive each further call. Link spans
 * call the one listener field when tapped.
 */
package vc.xandroid.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import vc.xandroid.core.exkt.HelperKtKt;

/**
 * A TextView that styles parts of its current text: each setter applies to the first occurrence of
 * the given substring (nothing when it does not occur). Sizes are in pt. Set the text first; a new
 * text drops the styles.
 */
public class SpanTextView extends TextView {

    public interface onTextLinkClickListener {
        /**
         * position is the index of the first occurrence at the time the link was set, or -1 if it
         * was absent.
         */
        void onTextLinkClick(View view, String text, int position, String linkData);
    }

    /**
     * While null, a tap on a link does nothing.
     */
    private onTextLinkClickListener onTextLinkClickListener;

    public SpanTextView(Context context) {
        this(context, null);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanTextView setSpanTextColor(String text, @ColorInt int color) {
        return span(text, new ForegroundColorSpan(color));
    }

    public SpanTextView setSpanTextSize(String text, float size) {
        // The converted size is truncated to whole pixels by the int cast.
        return span(text, new AbsoluteSizeSpan((int) HelperKtKt.pt2px(size)));
    }

    public SpanTextView setSpanTextSize(int start, int end, float size) {
        // start is inclusive and end exclusive. SpannableString.setSpan throws
        // IndexOutOfBoundsException for a range outside the text.
        return span(start, end, new AbsoluteSizeSpan((int) HelperKtKt.pt2px(size)));
    }

    public SpanTextView setSpanTextBold(String text) {
        return span(text, new StyleSpan(Typeface.BOLD));
    }

    /** Makes the text a link: a tap calls the listener with the text, its position and linkData. */
    public SpanTextView setSpanTextLink(final String text, final String linkData, final boolean underline, @ColorInt final int color) {
        final int position = getText().toString().indexOf(text);
        // ClickableSpan taps fire only with LinkMovementMethod. Both calls run even when the text
        // is not found and no span is added.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        return span(text, new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (onTextLinkClickListener != null)
                    onTextLinkClickListener.onTextLinkClick(widget, text, position, linkData);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overrides the default link colour and underline with the values captured at
                // creation.
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        });
    }

    public void setOnTextLinkClickListener(onTextLinkClickListener listener) {
        onTextLinkClickListener = listener;
    }

    private SpanTextView span(String text, Object what) {
        int start = getText().toString().indexOf(text);
        // Example: in "Total 12 items", bolding "12" gives start 6 and end 8.
        return start < 0 ? this : span(start, start + text.length(), what);
    }

    private SpanTextView span(int start, int end, Object what) {
        // The copy keeps the spans already on the text, which is how styles accumulate across
        // calls.
        SpannableString spannable = new SpannableString(getText());
        spannable.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannable);
        return this;
    }
}
