/*
 * Exercises phone-side features in Robolectric against test doubles for cast devices, the data
 * layer and billing. The tests cover the cast protocol between the watch-side proxy and the
 * phone-side player, the HTTP bridge that relays a watch channel to a local socket, the what's-new
 * notification, and the shop reporting its license state to the watch. After each call whose
 * effect is posted, the tests idle the main looper so the queued work runs before the assertions.
 */
package com.jalnetra.weartube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Looper;

import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.HttpBridge;
import com.jalnetra.wearlibrary.phone.marketing.PhoneInAppShop;
import com.jalnetra.wearlibrary.phone.marketing.WhatsNewNotification;
import com.jalnetra.wearlibrary.wear.connection.WatchApp;
import com.jalnetra.wearlibrary.wear.features.LicenseState;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.Billing;
import cast.CastDevices;
import datalayer.DataLayer;

@RunWith(RobolectricTestRunner.class)
public class PhoneSideTest {
    /**
     * Both the phone side and the watch side of each test use this one application context.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void castProtocolBetweenTheWatchAndThePhone() {
        // Registers a fake TV and sets up the phone-side player with PhoneActivity and a
        // YoutubePlayerHandler. The watch-side Connection then supplies the proxy that the test
        // drives.
        CastDevices.Device tv = CastDevices.add("tv1", "Living Room TV");
        Connection.add(context, ChromecastMediaPlayer.class);
        Connection.get(context, ChromecastMediaPlayer.class).configure(PhoneActivity.class, new ChromecastMediaPlayer.YoutubePlayerHandler(context, "APP", "urn:x-cast:com.jalnetra.weartube"));
        ChromecastMediaPlayer watch = com.jalnetra.wearlibrary.wear.connection.Connection.get(context, ChromecastMediaPlayer.class);

        // The expected event order is: the device list from the search, then "stopped" once events
        // start and before any cast, then "started on" after startCasting.
        watch.startSearchingDevices(devices -> events.add("devices " + devices.get(0).name));
        idle();
        watch.stopSearchingDevices();
        watch.startEvents(new ChromecastMediaPlayer.Callback() {
            public void onCastStarted(ChromecastMediaPlayer.Device device) { events.add("started on " + device.name); }
            public void onCastStopped() { events.add("stopped"); }
            public void onPlayCompleted() { events.add("completed"); }
        });
        idle();
        watch.startCasting(watch.getAvailableCastDevices().get(0));
        idle();
        assertEquals(List.of("devices Living Room TV", "stopped", "started on Living Room TV"), events);
        // Starting the cast starts ChromecastService. The service's foreground notification is
        // titled with the device name, and its content intent opens PhoneActivity, the class
        // passed to configure.
        assertEquals(ChromecastService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        ChromecastService service = Robolectric.buildService(ChromecastService.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Living Room TV", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(PhoneActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // A process the system kills is not brought back without the device that start named.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));

        // playVideo sets the content id and title on the TV. Pause, seek and volume are sent
        // together before one idle, then read from both the watch proxy and the TV.
        watch.playVideo("v01", "highres", "Perfect pasta in ten minutes");
        idle();
        assertEquals("v01", tv.getContent());
        assertEquals("Perfect pasta in ten minutes", tv.getTitle());
        assertTrue(watch.isPlaying());
        watch.pauseVideo();
        watch.seekInVideo(30000);
        watch.setVolume(70);
        idle();
        assertTrue(watch.isPaused());
        assertEquals(30000, watch.getCurrentTime());
        assertEquals(70, tv.getVolume());
        watch.resumeVideo();
        idle();
        // Moving the TV forward by its full duration ends playback. The watch then reports
        // finished with that duration, and a "completed" event is recorded.
        tv.advance(CastDevices.DURATION_MS);
        idle();
        assertTrue(watch.isFinished());
        assertEquals(CastDevices.DURATION_MS, watch.getDuration());

        // stopCasting adds a last "stopped" event, clears the TV's app id and stops the service.
        watch.stopCasting();
        idle();
        assertEquals(List.of("devices Living Room TV", "stopped", "started on Living Room TV", "completed", "stopped"), events);
        assertFalse(watch.isCasting());
        assertNull(tv.getAppId());
        assertEquals(ChromecastService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void httpBridgeCarriesBytesBothWays() throws Exception {
        // Port 0 lets the system pick a free port, and the bridge is pointed at it so bytes
        // written on the watch channel arrive at this server.
        try (ServerSocket server = new ServerSocket(0)) {
            HttpBridge.start(context, server.getLocalPort());
            WatchApp.runStandalone(context);
            DataLayer.Channel channel = DataLayer.openChannel(context, DataLayer.WATCH, DataLayer.PHONE, HttpBridge.PATH);
            channel.out.write("GET / HTTP/1.1\r\n\r\n".getBytes("UTF-8"));
            try (Socket socket = server.accept()) {
                // The request is 18 bytes: "GET / HTTP/1.1" is 14, plus two CRLF pairs.
                byte[] request = new byte[18];
                InputStream in = socket.getInputStream();
                // A single read may return fewer bytes than asked for, so the loop keeps reading
                // until all 18 have arrived.
                for (int read = 0; read < request.length; ) {
                    read += in.read(request, read, request.length - read);
                }
                assertEquals("GET / HTTP/1.1\r\n\r\n", new String(request, "UTF-8"));
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\n\r\n".getBytes("UTF-8"));
            }
            // The watch closes its output before reading, and the bridged response is then read up
            // to the end of the channel's input.
            channel.out.close();
            assertEquals("HTTP/1.1 200 OK\r\n\r\n", new String(channel.in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void whatsNewOnlyAfterAnUpdate() {
        // Two init calls on a fresh install post nothing under id 13453. After a "version" value
        // is written to the "WhatsNew" preferences, the next init posts the notification.
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        WhatsNewNotification.init(context, 13453, R.drawable.ic_launcher_wear, R.string.app_name, PhoneActivity.getPackageUpgradedNotificationClickedPendingIntent(context));
        WhatsNewNotification.init(context, 13453, R.drawable.ic_launcher_wear, R.string.app_name, PhoneActivity.getPackageUpgradedNotificationClickedPendingIntent(context));
        assertNull(shadowOf(notifications).getNotification(13453));

        context.getSharedPreferences("WhatsNew", Context.MODE_PRIVATE).edit().putLong("version", 2008000000L).commit();
        WhatsNewNotification.init(context, 13453, R.drawable.ic_launcher_wear, R.string.app_name, PhoneActivity.getPackageUpgradedNotificationClickedPendingIntent(context));
        assertNotNull(shadowOf(notifications).getNotification(13453));
    }

    @Test
    public void shopReportsItsStateToTheWatch() {
        // The result of the first isFullVersion call is ignored. After an idle the watch reports
        // the free version, and after billing marks FULL_VERSION as purchased and buy runs, it
        // reports the full version.
        PhoneInAppShop.init(context, R.drawable.ic_launcher_wear, R.string.app_name, PhoneActivity.getShowShopPendingIntent(context, "notification"));
        LicenseState.isFullVersion(context);
        idle();
        assertFalse(LicenseState.isFullVersion(context));
        try {
            Billing.setPurchased(PhoneInAppShop.FULL_VERSION, true);
            PhoneInAppShop.buy(context);
            idle();
            assertTrue(LicenseState.isFullVersion(context));
        } finally {
            // Resets the purchase so it does not reach later tests, even if an assertion fails.
            Billing.setPurchased(PhoneInAppShop.FULL_VERSION, false);
        }
    }
}
