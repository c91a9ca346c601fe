/*
 * Wraps a single view in a frame that is always measured to the full display height, so it fills
 * one screen of the scrolling form; show brings it to the top.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row of the form that fills the watch screen with one view.
 */
public class FormFullScreenView extends FrameLayout {
    public FormFullScreenView(Context context) {
        super(context);
    }

    public void setScreen(View screen) {
        // Setting the same screen again does nothing, which keeps it from being removed and
        // re-added.
        if (screen.getParent() == this) {
            return;
        }
        removeAllViews();
        // A view can have only one parent, so it is detached from any former parent before being
        // added here.
        if (screen.getParent() != null) {
            ((android.view.ViewGroup) screen.getParent()).removeView(screen);
        }
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void show() {
        FormActivityLayout.scrollTo(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is forced to exactly the display's height in pixels, whatever the parent
        // offers; the width is kept.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().heightPixels, MeasureSpec.EXACTLY));
    }
}
