/*
 * Shows a list of items in rows built from a WearListViewAdpater, which gives each item's bullet
 * icon and text, while the list keeps its own copy of the items. Setting either the items or the
 * adapter notifies the internal BaseAdapter so the rows are rebuilt. Item clicks and long clicks
 * are mapped from positions back to items for an OnItemClickListener.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows show the adapter's bullet icon and text for each item.
 */
public class WearListView<T> extends ListView {
    public interface OnItemClickListener<T> {
        void onItemClick(T item);

        void onItemLongClick(T item);

        void onTopEmptyRegionClick();

        void onTopEmptyRegionLongClick();
    }

    /**
     * A copy held by the list, so later changes to the list passed in are not seen until
     * setListItems is called again.
     */
    private final List<T> items = new ArrayList<>();
    private WearListViewAdpater<T> listAdapter;

    public WearListView(Context context) {
        super(context);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Reports no rows until an adapter is set, since getView reads the bullet and the
                // text from it.
                return listAdapter == null ? 0 : items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Row ids are simply the positions.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                // The padding is 8 dp in pixels; at density 2 it is 16 px, and the bullet is three
                // times that, 48 by 48 px.
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                ImageView bullet = new ImageView(getContext());
                bullet.setImageResource(listAdapter.getBulletIcon(items.get(position)));
                row.addView(bullet, new LinearLayout.LayoutParams(padding * 3, padding * 3));
                TextView text = new TextView(getContext());
                text.setTextColor(Color.WHITE);
                text.setPadding(padding, 0, 0, 0);
                text.setText(listAdapter.getText(items.get(position)));
                row.addView(text);
                return row;
            }
        });
    }

    public void setListAdapter(WearListViewAdpater<T> listAdapter) {
        this.listAdapter = listAdapter;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public void setListItems(List<T> items) {
        // Clears before copying, so the new items replace the old ones rather than extend them.
        this.items.clear();
        this.items.addAll(items);
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public void setOnItemClickListener(final OnItemClickListener<T> listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index straight into items, which match the adapter's rows one to one.
                listener.onItemClick(items.get(position));
            }
        });
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemLongClick(items.get(position));
                // Returning true marks the long click as handled.
                return true;
            }
        });
    }
}
