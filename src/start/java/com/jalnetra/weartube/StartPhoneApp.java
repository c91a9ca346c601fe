/*
 * Boots the phone side under Robolectric and prints three things: the texts visible on
 * PhoneActivity's window, the title and text of each posted notification, and a count per path of
 * the messages that reached a NodeLog on the watch side of the connection. The main looper is
 * drained after the screen and notifications are printed and before the watch's log is read, so
 * messages posted during setup are included in the count.
 */
package com.jalnetra.weartube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.jalnetra.Screens;
import com.jalnetra.wearlibrary.wear.connection.Connection;
import com.jalnetra.wearlibrary.wear.features.LicenseState;

import java.util.LinkedHashMap;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the phone app under Robolectric, its host: PhoneApplication and PhoneActivity; prints
 * what its screen and notifications show and what the watch received. Not a test: run it with the
 * "start" profile.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPhoneApp {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Taken before the activity is built, so its received list can collect what the phone
        // sends during setup.
        NodeLog watch = Connection.get(app, NodeLog.class);
        LicenseState.isFullVersion(app);
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        System.out.println("Phone screen: " + Screens.texts(phone.getWindow().getDecorView()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " - " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        // Runs the messages queued on the main looper, so deliveries posted during setup reach the
        // log before it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        // Groups the received paths into a LinkedHashMap from path to count, keeping the order in
        // which paths first arrived; for example, the paths a, b, a print as {a=2, b=1}.
        System.out.println("The watch received: " + watch.received.stream().collect(Collectors.groupingBy(path -> path, LinkedHashMap::new, Collectors.counting())) + "; full version: " + LicenseState.isFullVersion(app));
    }
}
