package com.jalnetra.util;

import android.view.View;
import android.view.ViewGroup;

public class AndroidHelper {
    /** Sets the view's margins, given in dp, in the order left, top, right, bottom. */
    public static void setLayoutMarginsDp(View view, int left, int top, int right, int bottom) {
        float density = view.getResources().getDisplayMetrics().density;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
        view.setLayoutParams(params);
    }
}
