/*
 * Registers, at run time on the application context, a receiver for ACTION_USER_PRESENT that only
 * logs each unlock.
 */
package com.jalnetra.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Hears the user unlock the phone.
 */
public class UserPresentBroadcastReceiver extends BroadcastReceiver {
    public static void init(Context context) {
        // The application context keeps the registration for the process rather than an activity;
        // each call registers another receiver.
        context.getApplicationContext().registerReceiver(new UserPresentBroadcastReceiver(), new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("UserPresent", "The user unlocked the phone");
    }
}
