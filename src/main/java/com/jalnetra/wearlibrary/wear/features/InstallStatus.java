package com.jalnetra.wearlibrary.wear.features;

import android.content.Context;
import android.widget.Toast;

import com.jalnetra.wearlibrary.wear.connection.WatchApp;

/**
 * Whether the phone runs this app: whether its node is connected.
 */
public class InstallStatus {
    public static boolean isInstalled(Context context) {
        return !WatchApp.runStandalone(context);
    }

    /** Tells the user when the phone doesn't run this app. */
    public static void showToast(Context context) {
        if (!isInstalled(context)) {
            Toast.makeText(context, "Install " + context.getApplicationInfo().loadLabel(context.getPackageManager()) + " on your phone for more", Toast.LENGTH_LONG).show();
        }
    }
}
