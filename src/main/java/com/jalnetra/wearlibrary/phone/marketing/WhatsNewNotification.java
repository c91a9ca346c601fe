/*
 * Keeps the last seen version code in its own preferences file and posts a single auto-cancelling
 * notification on the "other" channel the first time init runs after that code changes.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

/**
 * After an update of the app, tells the user what is new.
 */
public class WhatsNewNotification {
    /** Posts the notification when the stored version code differs from the running one; a first install posts nothing. */
    public static void init(Context context, int notificationId, int iconRes, int titleRes, PendingIntent contentIntent) {
        long version;
        try {
            // getLongVersionCode needs API 28; if the package can't be found, nothing is stored or
            // posted.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("WhatsNew", Context.MODE_PRIVATE);
        long stored = preferences.getLong("version", -1);
        // Stored before the check, so only the first init after an update posts; e.g. stored 5 and
        // running 6 posts once, and the next init finds 6 and stays silent.
        preferences.edit().putLong("version", version).commit();
        if (stored == -1 || stored == version) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, new NotificationCompat.Builder(context, "other")
                .setSmallIcon(iconRes)
                .setContentTitle(context.getString(titleRes))
                .setContentText("See what's new")
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
