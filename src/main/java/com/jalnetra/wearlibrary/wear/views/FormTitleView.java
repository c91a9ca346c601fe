/*
 * Lays out a centered vertical stack of an icon, a bold white title and a gray subtitle, all
 * filled by one setTitle call. The show method scrolls the enclosing FormActivityLayout so this
 * row is at the top.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the form with an icon, a title and a subtitle.
 */
public class FormTitleView extends LinearLayout {
    private final ImageView icon;
    private final TextView title;
    private final TextView subtitle;

    public FormTitleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 8 dp in pixels, used on all four sides.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        addView(icon);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        addView(title);
        subtitle = new TextView(context);
        subtitle.setTextColor(Color.LTGRAY);
        subtitle.setGravity(Gravity.CENTER);
        addView(subtitle);
    }

    public void setTitle(String title, int iconRes, String subtitle) {
        this.title.setText(title);
        icon.setImageResource(iconRes);
        this.subtitle.setText(subtitle);
    }

    public void show() {
        // This works only when the view is a direct row of a FormActivityLayout form; elsewhere
        // scrollTo finds no ScrollView and does nothing.
        FormActivityLayout.scrollTo(this);
    }
}
