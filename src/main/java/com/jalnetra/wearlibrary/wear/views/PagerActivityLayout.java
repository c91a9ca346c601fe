/*
 * Hosts a ViewPager whose pages are the views given to setContentViews, wrapped in a PagerAdapter.
 * The pager keeps its position across new sets where it can, and callers can listen for page
 * changes or jump to a page.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pages of the watch side by side in a ViewPager.
 */
public class PagerActivityLayout extends FrameLayout {
    private final ViewPager pager;

    public PagerActivityLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        pager = new ViewPager(context);
        // ViewPager saves and restores its state by view id, so it gets a unique generated one.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The pages, in order; a later call replaces them. */
    public void setContentViews(final View... views) {
        // Read before the adapter is swapped so the new set can open on the same page.
        int current = pager.getCurrentItem();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity works because instantiateItem returns the page view itself as its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page view can have only one parent, so it is detached from any container it is
                // still in before being added.
                if (views[position].getParent() != null) {
                    ((ViewGroup) views[position].getParent()).removeView(views[position]);
                }
                container.addView(views[position]);
                return views[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The old index is clamped to the new last page without animation; from page 4 of five, a
        // two-page set opens on page 1.
        pager.setCurrentItem(Math.min(current, views.length - 1), false);
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void showContentView(int index) {
        // Unlike setContentViews, this call animates the move to the page.
        pager.setCurrentItem(index);
    }
}
