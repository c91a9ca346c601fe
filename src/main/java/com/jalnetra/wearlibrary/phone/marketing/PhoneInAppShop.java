/*
 * init registers the protocol, pushes the current purchase state to the watch as one boolean on
 * LicenseState.STATE, and posts the offer notification the first time it finds the full version
 * not bought. The watch can ask again with LicenseState.QUERY, and each purchase attempt reports
 * again. The state is read from Billing each time, never cached.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.wear.features.LicenseState;

import java.io.IOException;

import billing.Billing;

/**
 * The full version, bought through the app store's billing. The phone reports its state to the
 * watch, and offers it once with a notification while it is not bought.
 */
public class PhoneInAppShop implements com.jalnetra.wearlibrary.wear.connection.Connection.Protocol {
    public static final String FULL_VERSION = "full_version";
    /**
     * A fixed id, so a second post replaces the first notification rather than adding one.
     */
    private static final int NOTIFICATION_ID = 13454;

    private Context context;

    public static void init(Context context, int iconRes, int appNameRes, PendingIntent showShop) {
        Connection.add(context, PhoneInAppShop.class);
        reportToWatch(context);
        SharedPreferences preferences = context.getSharedPreferences("PhoneInAppShop", Context.MODE_PRIVATE);
        // The flag is saved before posting, so the offer shows at most once until the app's data
        // is cleared, even if posting fails; a later purchase doesn't reset it.
        if (!isFullVersion() && !preferences.getBoolean("offered", false)) {
            preferences.edit().putBoolean("offered", true).commit();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channel id "other" is the same string as NotificationChannels.OTHER, which must
            // exist on Android 8.0 and later for the notification to show.
            notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, "other")
                    .setSmallIcon(iconRes)
                    .setContentTitle(context.getString(appNameRes))
                    .setContentText("Get the full version: search without limits")
                    .setContentIntent(showShop)
                    .setAutoCancel(true)
                    .build());
        }
    }

    public static boolean isFullVersion() {
        return Billing.isPurchased(FULL_VERSION);
    }

    /** Starts the store's purchase of the full version; the state goes to the watch when it is bought. */
    public static boolean buy(Context context) {
        boolean bought = Billing.purchase(FULL_VERSION);
        // Reported whatever the purchase's result, so the watch also gets the unchanged state
        // after a failure or cancel.
        reportToWatch(context);
        return bought;
    }

    private static void reportToWatch(Context context) {
        Connection.send(context, LicenseState.STATE, new com.jalnetra.wearlibrary.wear.connection.Connection.MessageDataProvider() {
            @Override
            public void fillData(com.jalnetra.wearlibrary.wear.connection.Connection.MessageOutputStream stream) throws IOException {
                // Evaluated when the message is written, so it sends the state at send time.
                stream.writeBoolean(isFullVersion());
            }
        });
    }

    @Override
    public void init(Context context, com.jalnetra.wearlibrary.wear.connection.Connection sender) {
        // Kept so a query from the watch can be answered with a report.
        this.context = context;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onMessageReceived(String nodeId, String path, com.jalnetra.wearlibrary.wear.connection.Connection.MessageInputStream in) {
        if (LicenseState.QUERY.equals(path)) {
            reportToWatch(context);
        }
    }

    @Override
    public void onChannelOpened(String nodeId, String path, com.jalnetra.wearlibrary.wear.connection.Connection.ChannelInputStream in, com.jalnetra.wearlibrary.wear.connection.Connection.ChannelOutputStream out) {
    }
}
