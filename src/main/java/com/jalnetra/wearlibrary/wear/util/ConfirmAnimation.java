package com.jalnetra.wearlibrary.wear.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short confirmations on the watch.
 */
public class ConfirmAnimation {
    /** Tells the user to go on on the phone. */
    public static void showOpenOnPhone(Activity activity, int messageRes) {
        Toast.makeText(activity, activity.getString(messageRes), Toast.LENGTH_SHORT).show();
    }
}
