package com.jalnetra.wearlibrary.wear.features;

import android.content.Context;

import com.jalnetra.wearlibrary.wear.connection.Connection;

/**
 * Screens that the watch opens on the phone.
 */
public class PhoneIntents {
    public static final String OPEN_YOUTUBE = "/open_youtube";

    public static void openYoutube(Context context, String videoId) {
        Connection.send(context, OPEN_YOUTUBE, videoId);
    }
}
