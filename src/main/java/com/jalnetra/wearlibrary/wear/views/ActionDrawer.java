/*
 * Builds a bottom drawer: a tappable handle over a vertical list of action rows. Visibility is
 * driven by show(count), which keeps the first count rows visible and hides the rest. The open
 * flag decides what a handle tap and a newly added action do.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The action drawer at the bottom of a form: closed it shows only its handle, peeking also its
 * first action, open all of them. A tap on the handle opens or closes it.
 */
public class ActionDrawer extends LinearLayout {
    private final LinearLayout actions;
    /**
     * True only after openActionMenu; peeking counts as not open, so the next handle tap opens
     * fully.
     */
    private boolean open;

    public ActionDrawer(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(33, 33, 33));
        TextView handle = new TextView(context);
        handle.setText("• • •");
        handle.setTextColor(Color.LTGRAY);
        handle.setGravity(Gravity.CENTER);
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (open) {
                    closeActionMenu();
                } else {
                    openActionMenu();
                }
            }
        });
        addView(handle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        actions = new LinearLayout(context);
        actions.setOrientation(VERTICAL);
        addView(actions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Sets the initial closed state so that open and the row visibility agree from the start.
        closeActionMenu();
    }

    public ActivityActionDrawerItem addAction() {
        ActivityActionDrawerItem item = new ActivityActionDrawerItem(getContext());
        actions.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A new row is visible only while the drawer is open; otherwise every row is hidden,
        // including one shown by peeking.
        show(open ? actions.getChildCount() : 0);
        return item;
    }

    public void clearActions() {
        // Leaves the open flag as it is.
        actions.removeAllViews();
    }

    public void openActionMenu() {
        open = true;
        show(actions.getChildCount());
    }

    public void closeActionMenu() {
        open = false;
        show(0);
    }

    public void peekActionMenu() {
        open = false;
        show(1);
    }

    /**
     * With three actions, show(1) keeps row 0 visible and sets rows 1 and 2 to GONE.
     */
    private void show(int count) {
        for (int i = 0; i < actions.getChildCount(); i++) {
            actions.getChildAt(i).setVisibility(i < count ? VISIBLE : GONE);
        }
    }
}
