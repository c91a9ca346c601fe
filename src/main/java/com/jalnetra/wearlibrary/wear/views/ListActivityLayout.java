/*
 * Builds a watch screen as a vertical column: a header image, an indeterminate spinner, and a
 * WearListView that takes the remaining height. The spinner depends on two settings made
 * separately, emptyProgressVisible and itemCount, and refreshProgress recombines them after either
 * changes.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;

import java.util.List;

/**
 * A screen of the watch: a list under a header icon, with progress shown while it has no items.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ListActivityLayout extends LinearLayout {
    private final ImageView header;
    private final ProgressBar progress;
    private final WearListView list;
    private boolean emptyProgressVisible;
    // Mirrors the size of the last list passed to setListItems, starting at 0.
    private int itemCount;

    public ListActivityLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        setGravity(Gravity.CENTER_HORIZONTAL);
        header = new ImageView(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        list = new WearListView(context);
        // Height 0 with weight 1 gives the list all space left after the header and spinner.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // emptyProgressVisible starts false, so the spinner starts hidden.
        refreshProgress();
    }

    public void setHeaderIcon(int iconRes) {
        header.setImageResource(iconRes);
    }

    public void setEmptyProgressVisible(boolean visible) {
        emptyProgressVisible = visible;
        refreshProgress();
    }

    public void setListAdapter(WearListViewAdpater adapter) {
        list.setListAdapter(adapter);
    }

    public void setOnItemClickListener(final WearListView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
        // Header taps are forwarded to the same listener as clicks on the empty region above the
        // list.
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTopEmptyRegionClick();
            }
        });
        header.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onTopEmptyRegionLongClick();
                // Returning true consumes the long click, so no ordinary click follows it.
                return true;
            }
        });
    }

    // A null list throws here, before the list view is touched.
    public void setListItems(List items) {
        itemCount = items.size();
        list.setListItems(items);
        refreshProgress();
    }

    private void refreshProgress() {
        // For example, after setEmptyProgressVisible(true) with no items the spinner shows;
        // setListItems with five items hides it, and a later empty list shows it again.
        progress.setVisibility(emptyProgressVisible && itemCount == 0 ? VISIBLE : GONE);
    }
}
