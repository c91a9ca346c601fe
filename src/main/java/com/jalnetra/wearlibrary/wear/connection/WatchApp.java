package com.jalnetra.wearlibrary.wear.connection;

import android.content.Context;

public class WatchApp {
    /** True when no phone running this app is connected, so the watch does the work itself. */
    public static boolean runStandalone(Context context) {
        return !Connection.watch(context).isPeerConnected();
    }
}
