package com.jalnetra.wearlibrary.phone.googleservices;

import android.content.Context;
import android.util.Log;

/**
 * The phone's analytics; the analytics service is a plain stand-in that logs.
 */
public class GoogleAnalyticsService {
    public static void init(Context context, String trackingId) {
        Log.i("Analytics", "Tracking as " + trackingId);
    }
}
