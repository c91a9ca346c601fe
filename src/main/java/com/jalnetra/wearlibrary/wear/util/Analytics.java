/*
 * Writes screen, page and custom events to the Android log at info level under the tag
 * "Analytics", each line prefixed with its kind and category.
 */
package com.jalnetra.wearlibrary.wear.util;

import android.content.Context;
import android.util.Log;

/**
 * The watch's analytics; the analytics service is a plain stand-in that logs.
 */
public class Analytics {
    public static void logScreenEvent(Context context, String category, String screen) {
        // For example, category "video" and screen "player" log "screen video: player".
        Log.i("Analytics", "screen " + category + ": " + screen);
    }

    public static void logPageView(Context context, String category, String page) {
        Log.i("Analytics", "page " + category + ": " + page);
    }

    public static void logEvent(Context context, String category, String event) {
        Log.i("Analytics", "event " + category + ": " + event);
    }
}
