package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that lays itself out for the watch's screen shape once it is on screen.
 */
public class WearLinearLayout extends LinearLayout {
    private boolean watchLayoutApplied;

    public WearLinearLayout(Context context) {
        super(context);
    }

    public WearLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WearLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!watchLayoutApplied) {
            watchLayoutApplied = true;
            onApplyWatchLayout();
        }
    }

    /** Called once the screen shape is known; subclasses adapt their layout to it. */
    protected void onApplyWatchLayout() {
    }

    protected boolean isRoundWatch() {
        return getResources().getConfiguration().isScreenRound();
    }
}
