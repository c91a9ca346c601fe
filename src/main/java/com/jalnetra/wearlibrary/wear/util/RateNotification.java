/*
 * Counts each event name in private preferences and, on the third occurrence of any one event,
 * posts a single notification that opens the app's store page.
 */
package com.jalnetra.wearlibrary.wear.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

/**
 * Asks the user, once, to rate the app after an event has happened a few times.
 */
public class RateNotification {
    /**
     * The per-event count at which the notification fires; counts 1 and 2 return early.
     */
    private static final int TIMES = 3;
    /**
     * Fixed id, so posting again replaces the earlier notification instead of adding one.
     */
    private static final int NOTIFICATION_ID = 72565;

    public static void mayShowRateNotification(Context context, String event) {
        SharedPreferences preferences = context.getSharedPreferences("RateNotification", Context.MODE_PRIVATE);
        // The count is kept per event name and grows on every call, even after the notification
        // was shown.
        int count = preferences.getInt(event, 0) + 1;
        preferences.edit().putInt(event, count).commit();
        // "shown" is one flag for all events, so once any event reaches the count, no later event
        // shows the notification again.
        if (count < TIMES || preferences.getBoolean("shown", false)) {
            return;
        }
        // The flag is committed before the notification is built, so a failure while posting does
        // not lead to a repeat prompt.
        preferences.edit().putBoolean("shown", true).commit();
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // The intent starts from a notification outside any activity, so it needs a new task.
        rate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, "other")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle("Enjoying " + appName + "?")
                .setContentText("Rate it on the store")
                .setContentIntent(PendingIntent.getActivity(context, 0, rate, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build());
    }
}
