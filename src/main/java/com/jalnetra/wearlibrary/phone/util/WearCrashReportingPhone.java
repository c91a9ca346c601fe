/*
 * Installs itself as the default uncaught-exception handler, wrapping the one already set so that
 * handler still runs after the log.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then passes it on.
 */
public class WearCrashReportingPhone implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler next;

    private WearCrashReportingPhone(Thread.UncaughtExceptionHandler next) {
        this.next = next;
    }

    public static void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips when already installed, so repeated init calls don't wrap it in itself and log
        // each crash twice.
        if (!(current instanceof WearCrashReportingPhone)) {
            Thread.setDefaultUncaughtExceptionHandler(new WearCrashReportingPhone(current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("Crash", "Uncaught in " + thread.getName(), throwable);
        if (next != null) {
            next.uncaughtException(thread, throwable);
        }
    }
}
