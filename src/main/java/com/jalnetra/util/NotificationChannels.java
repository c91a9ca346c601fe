/*
 * Creates the notification channel that the app's notifications post to, on Android 8.0 and later
 * only.
 */
package com.jalnetra.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannels {
    /** The channel that the app's notifications use. */
    public static final String OTHER = "other";

    public static void init(Context context) {
        // Channels exist only from API 26 (O); below that the calls aren't available and nothing
        // is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(OTHER, "Other", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
