/*
 * Stores each complication's text, icon resource, image and update time as keys prefixed with its
 * name in the "Complications" preferences file, and asks the host to update all complications on
 * each change. Refreshers, registered by name with an interval, live in a static map for the
 * process and run on the main thread when the data is overdue; the provider services read the
 * stored data through get.
 */
package com.jalnetra.wearlibrary.wear.complications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import complications.ComplicationHost;

/**
 * The text, icon and image of each complication, by name, kept for the provider services; the
 * host hears when they change.
 */
public class ComplicationsData {
    public interface ComplicationRefresher {
        void refreshComplication();
    }

    private static class Refresher {
        final long intervalMs;
        final ComplicationRefresher refresher;

        Refresher(long intervalMs, ComplicationRefresher refresher) {
            this.intervalMs = intervalMs;
            this.refresher = refresher;
        }
    }

    /**
     * Every access synchronizes on the map itself.
     */
    private static final Map<String, Refresher> refreshers = new HashMap<>();

    /** The refresher runs whenever the complication's data is older than the interval: now, if it is, and when the host asks later. */
    public static void addRefresher(Context context, String complication, long intervalMs, ComplicationRefresher refresher) {
        synchronized (refreshers) {
            refreshers.put(complication, new Refresher(intervalMs, refresher));
        }
        // Checked at once, so a stale or never-set complication refreshes on registration.
        refreshIfOverdue(context, complication);
    }

    /** Runs the refresher when neither the data nor an earlier run is as recent as its interval. */
    static void refreshIfOverdue(Context context, String complication) {
        final Refresher refresher;
        synchronized (refreshers) {
            refresher = refreshers.get(complication);
        }
        SharedPreferences prefs = prefs(context);
        // Counting the last run as well as the last data means a refresher that sets nothing isn't
        // rerun on every host request; e.g. with a 60000 ms interval and data set at 0, a check at
        // 90000 runs it and stores 90000, one at 100000 waits, and one at 150001 runs it again.
        long last = Math.max(prefs.getLong(complication + ".time", 0), prefs.getLong(complication + ".refreshed", 0));
        if (refresher != null && System.currentTimeMillis() - last > refresher.intervalMs) {
            // Stored before the post, so a check made before the refresher runs doesn't queue it
            // twice.
            prefs.edit().putLong(complication + ".refreshed", System.currentTimeMillis()).commit();
            // Posted to the main looper, so the refresher runs on the UI thread whatever thread
            // asked.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refresher.refresher.refreshComplication();
                }
            });
        }
    }

    public static void setTextAndIcon(Context context, String complication, String text, int iconRes) {
        set(context, complication, text, iconRes, null);
    }

    public static void setImage(Context context, String complication, byte[] image) {
        set(context, complication, null, 0, image);
    }

    public static void setTextAndImage(Context context, String complication, String text, byte[] image) {
        set(context, complication, text, 0, image);
    }

    /**
     * All four keys are written together, so a setter's unused parts are cleared: a null string
     * removes its key and the icon becomes 0.
     */
    private static void set(Context context, String complication, String text, int iconRes, byte[] image) {
        prefs(context).edit()
                .putString(complication + ".text", text)
                .putInt(complication + ".icon", iconRes)
                .putString(complication + ".image", image == null ? null : Base64.encodeToString(image, Base64.NO_WRAP))
                .putLong(complication + ".time", System.currentTimeMillis())
                .commit();
        // After the commit, so the host's update reads the new values through get.
        ComplicationHost.requestUpdateAll(context);
    }

    static ComplicationHost.Data get(Context context, String complication) {
        SharedPreferences prefs = prefs(context);
        String image = prefs.getString(complication + ".image", null);
        return new ComplicationHost.Data(prefs.getString(complication + ".text", null), prefs.getInt(complication + ".icon", 0), image == null ? null : Base64.decode(image, Base64.NO_WRAP));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("Complications", Context.MODE_PRIVATE);
    }
}
