/*
 * Shows HTML as text in a form row and swaps every parsed link for a clickable span. That span
 * asks the given LinkHandler first, and otherwise opens the URL with an ACTION_VIEW intent.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A row of the form showing hypertext; a tapped link goes to the link handler, and one it does not
 * intercept opens with ACTION_VIEW.
 */
public class FormTextView extends TextView {
    public interface LinkHandler {
        boolean onInterceptLink(String url);
    }

    public FormTextView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setLinkTextColor(Color.rgb(100, 181, 246));
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // LinkMovementMethod is what delivers taps to the clickable spans; without it links do not
        // react.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setHyperText(String hyperText, final LinkHandler linkHandler) {
        // A null text is treated as empty; legacy mode sets how the HTML turns into spans.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(hyperText == null ? "" : hyperText, Html.FROM_HTML_MODE_LEGACY));
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            // The URLSpan is replaced over the same range so that the custom onClick below handles
            // the tap.
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The handler is called on each tap, so it must be non-null when the text has
                    // links; returning true consumes the link.
                    if (!linkHandler.onInterceptLink(link.getURL())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getURL()));
                        // The view's context need not be an Activity, so the intent starts in a
                        // new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                }
            }, start, end, 0);
        }
        setText(text);
    }
}
