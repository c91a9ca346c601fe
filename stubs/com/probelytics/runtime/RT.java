// Stand-in for the probe runtime: reporting calls do nothing; the tracked Android calls are made as asked.
package com.probelytics.runtime;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class RT {
    public static void onClassInit(Class<?> c) {
    }

    public static void onEnter(long id, Object self, Object... args) {
    }

    public static void onThrow(Throwable t, long id, Object self, Object... args) {
    }

    public static void onContext(Context context, long buildTime, String build, String version, boolean user, String devProbes, String publicProbes, String ingest) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void on_startActivity(Object context, Intent intent) {
    }

    public static PendingIntent do_getActivity(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    public static void on_startForeground(Service service, int id, Notification notification) {
    }

    public static void on_notify(NotificationManager notificationManager, int id, Notification notification) {
    }
}
