/*
 * Builds a watch page as a FrameLayout that stacks a full-size ScrollView holding a vertical form,
 * with an ActionDrawer pinned to the bottom. The drawer is added after the scroll view, so it
 * draws over the form. Rows go in through appendView in order. FormFullScreenView and
 * FormTitleView call scrollTo to bring themselves to the top.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A page of the watch: a vertical, scrolling form of views with an action drawer at the bottom.
 */
public class FormActivityLayout extends FrameLayout {
    private ScrollView scroll;
    private LinearLayout form;
    private ActionDrawer drawer;

    /**
     * Each constructor calls build, so the layout works whether made in code or inflated from XML.
     */
    public FormActivityLayout(Context context) {
        super(context);
        build();
    }

    public FormActivityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    public FormActivityLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build();
    }

    private void build() {
        setBackgroundColor(Color.BLACK);
        scroll = new ScrollView(getContext());
        form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(form, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        drawer = new ActionDrawer(getContext());
        addView(drawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    protected void appendView(View view) {
        form.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ActionDrawer getDrawer() {
        return drawer;
    }

    /** Scrolls the form so that the view (one of its rows) is at the top. */
    static void scrollTo(View view) {
        // Walks up from the view until an ancestor's parent is a ScrollView; with no such ancestor
        // nothing happens.
        for (View parent = view; parent.getParent() instanceof View; parent = (View) parent.getParent()) {
            if (parent.getParent() instanceof ScrollView) {
                ((ScrollView) parent.getParent()).smoothScrollTo(0, view.getTop());
                return;
            }
        }
    }
}
