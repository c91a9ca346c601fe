/*
 * Drives the whole watch app end to end in Robolectric against a local YouTube API server, started
 * once for the class, with accounts, the data layer, cast devices and complications as test
 * doubles. start loads the assets and then builds WearableActivity. The helpers reach private
 * views by field name, read their texts, hand started intents back to the activity, and return
 * action-drawer items and the embedded browser page. Most tests use waitFor on asynchronous
 * results, or idle the main looper, before asserting. The @After hook reconnects the phone that
 * signIn and other tests cut.
 */
package com.jalnetra.weartube;

import static com.jalnetra.Loopers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.net.ConnectivityManager;
import android.widget.SeekBar;

import com.jalnetra.util.IntentHelper;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cast.CastDevices;
import complications.ComplicationHost;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetra.Accounts;
import com.jalnetra.Screens;
import com.jalnetra.googleapis.AccountChooserActivity;
import com.jalnetra.wear.browser.Browser;
import com.jalnetra.wearlibrary.wear.features.AssetLoader;
import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.jalnetra.wearlibrary.wear.views.ActivityActionDrawerItem;

import org.chromium.content.browser.ContentViewCore;
import org.chromium.content_shell.Shell;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import datalayer.DataLayer;
import youtubeapi.YoutubeApiServer;

@RunWith(RobolectricTestRunner.class)
public class WatchAppTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * start sets both fields and every helper reads them, so the helpers work only after start has
     * run.
     */
    private ActivityController<WearableActivity> controller;
    private WearableActivity activity;

    @BeforeClass
    public static void startServer() throws IOException {
        YoutubeApiServer.start();
    }

    @After
    public void reconnectPhone() {
        DataLayer.setConnected(DataLayer.PHONE, true);
    }

    private void start(Intent intent) {
        // Assets are loaded first. Without them, WearableActivity finishes and launches
        // LoadingActivity instead, as firstStartLoadsTheAssetsThenStartsAgain shows.
        AssetLoader.load(context);
        controller = Robolectric.buildActivity(WearableActivity.class, intent).setup();
        activity = controller.get();
    }

    private void start() {
        start(new Intent(context, WearableActivity.class));
    }

    /** Hands the intents that the app started to the running watch activity, as the system does. */
    private void deliverStartedIntent() {
        // Drains the queue of started activities and delivers each intent to the existing activity
        // through newIntent rather than building a new instance.
        for (Intent intent = shadowOf(context).getNextStartedActivity(); intent != null; intent = shadowOf(context).getNextStartedActivity()) {
            controller.newIntent(intent);
        }
    }

    /**
     * The field is read by reflection, and its type comes from the caller's assignment. A wrong
     * field name or type fails only at run time.
     */
    private <T> T field(String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    /**
     * Idles first so that pending list updates are visible before the texts are read.
     */
    private List<String> texts(String view) {
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.texts(field(view));
    }

    private void waitForText(String view, String text) {
        waitFor(() -> Screens.texts(field(view)).contains(text));
    }

    /**
     * The page is the ContentViewCore of the Shell that is the active browser's first child. Tests
     * use it to read JavaScript interfaces and the scripts the app has run.
     */
    private ContentViewCore page() {
        Browser browser = activity.getActiveBrowser();
        return ((Shell) browser.getChildAt(0)).getContentViewCore();
    }

    /**
     * Drawer actions are the children of the drawer's second child. The tests use index 0 for
     * related videos, 1 for like, 2 for share, 3 for open on phone and 4 for cast.
     */
    private ActivityActionDrawerItem action(int index) {
        VideoView videoView = field("videoView");
        return (ActivityActionDrawerItem) ((ViewGroup) videoView.getDrawer().getChildAt(1)).getChildAt(index);
    }

    private static String text(ActivityActionDrawerItem item) {
        return ((TextView) item.getChildAt(1)).getText().toString();
    }

    /** Shows the video on the video page, as a tap on it in a list does. */
    private void showVideo(String id) {
        // WearableActivity.showVideo takes a YTVideo, so the video is first fetched by id through
        // the API. The list holds the result until the callback delivers it.
        List<YoutubeApiBase.YTVideo> found = new ArrayList<>();
        YoutubeApi.getInstance().queryVideoForId(id, new PhoneData.PhoneDataCallback<YoutubeApiBase.YTVideo>() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onDataReceived(YoutubeApiBase.YTVideo video) {
                found.add(video);
            }
        });
        waitFor(() -> !found.isEmpty());
        WearableActivity.showVideo(context, found.get(0));
        deliverStartedIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the watch's account chooser, as a standalone watch does; the phone stays away. */
    private void signIn() {
        // The account is added before the chooser is built, so it appears at position 0.
        Accounts.add(context, "bob@example.com", "bob-token");
        DataLayer.setConnected(DataLayer.PHONE, false);
        YoutubeApi.getInstance().signIn(activity);
        // signIn starts the chooser. The test builds the chooser from that intent, clicks its
        // first entry and hands the resulting intent back to the watch activity.
        AccountChooserActivity chooser = Robolectric.buildActivity(AccountChooserActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf((ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(0);
        deliverStartedIntent();
    }

    @Test
    public void startOpensThePlayerPageInTheBrowserOnceItHasStarted() {
        start();
        // The browser appears asynchronously. The page's JavaScript bridge is checked separately,
        // since it is registered after the page URL is known.
        waitFor(() -> activity.getActiveBrowser() != null);
        assertEquals("https://videoplayer.example/player.html", activity.getActiveBrowser().getPageUrl());
        waitFor(() -> page().getJavascriptInterface("JavaPlayerInterface") != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void browseOnThePhonePathAndStandalone() {
        // With the phone connected, the list shows personal sections such as "Channels" and
        // "Liked". The activity is then destroyed and rebuilt standalone: only public sections
        // such as "Popular" remain, and a toast asks the user to install the phone app.
        start();
        waitForText("videoListView", "Perfect pasta in ten minutes");
        List<String> shown = texts("videoListView");
        assertTrue(shown.containsAll(List.of("Channels", "Recent", "Recommended", "Liked", "Popular", "No videos")));
        controller.pause().stop().destroy();

        DataLayer.setConnected(DataLayer.PHONE, false);
        start();
        waitForText("videoListView", "Perfect pasta in ten minutes");
        shown = texts("videoListView");
        assertTrue(shown.contains("Popular"));
        assertFalse(shown.contains("Channels"));
        assertEquals("Install the phone app to sign in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchShowsTheFreeVersionsTwoResults() {
        // The search starts an activity from a separate activity, and that intent is fed to start.
        // The free version shows the header, two results and then the notice, so the header sits
        // three entries above the notice.
        android.app.Activity from = Robolectric.setupActivity(android.app.Activity.class);
        WearableActivity.showSearchedVideos(from, "the");
        start(shadowOf(from).getNextStartedActivity());
        waitForText("videoListView", "Free version: only two results");
        List<String> shown = texts("videoListView");
        assertEquals("Results for the", shown.get(shown.indexOf("Free version: only two results") - 3));
    }

    @Test
    public void relatedVideosFromTheDrawerOnTheThirdPage() {
        start();
        showVideo("v03");
        // Opens the related list from drawer item 0. The list shows its title, the two results and
        // the free-version notice, in that order.
        assertEquals("Related videos", text(action(0)));
        action(0).performClick();
        deliverStartedIntent();
        waitForText("relatedVideosListView", "Knife skills for beginners");
        assertEquals(List.of("Related videos", "Perfect pasta in ten minutes", "Knife skills for beginners", "Free version: only two results"), texts("relatedVideosListView"));
    }

    @Test
    public void watchingAVideoPlaysItAndItsEndShowsTheTitleDrawerAndRateNotification() {
        start();
        waitFor(() -> activity.getActiveBrowser() != null);
        showVideo("v01");
        // The video page shows the title and the channel name, and the player page receives a
        // play('v01') script.
        assertTrue(texts("videoView").containsAll(List.of("Perfect pasta in ten minutes", "Kitchen Basics")));
        waitFor(() -> page().getScripts().contains("play('v01')"));

        // The test reports three play-and-end cycles through the page's JavaScript interface,
        // idling after each. It then expects drawer item 0 visible, item 1 gone, notification
        // 72565 posted and the screen kept on.
        PlayerView.PlayerInterface player = (PlayerView.PlayerInterface) page().getJavascriptInterface("JavaPlayerInterface");
        for (int i = 0; i < 3; i++) {
            player.onStateChanged("playing");
            player.onStateChanged("ended");
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, action(0).getVisibility());
        assertEquals(View.GONE, action(1).getVisibility());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(72565));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // stopPlaying works through a started intent, so the intent is delivered before checking
        // that the page ran stop().
        WearableActivity.stopPlaying(context);
        deliverStartedIntent();
        assertTrue(page().getScripts().contains("stop()"));
    }

    @Test
    public void likeAndUnlike() {
        start();
        // Liking needs a signed-in account. Item 1 is enabled only once the video's like state has
        // loaded, and each click then flips its label between Like and Unlike.
        signIn();
        showVideo("v03");
        waitFor(() -> action(1).isEnabled());
        assertEquals("Like", text(action(1)));
        action(1).performClick();
        waitFor(() -> text(action(1)).equals("Unlike"));
        action(1).performClick();
        waitFor(() -> text(action(1)).equals("Like"));
    }

    @Test
    public void shareAndOpenOnPhone() {
        start();
        showVideo("v01");
        // Share starts a chooser that wraps an intent carrying the watch URL as EXTRA_TEXT. Open
        // on phone starts ACTION_VIEW with the same URL, but only after the looper idles.
        action(2).performClick();
        Intent share = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://www.youtube.com/watch?v=v01", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        action(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.youtube.com/watch?v=v01", open.getDataString());
    }

    @Test
    public void firstStartLoadsTheAssetsThenStartsAgain() {
        // Assets are not loaded here, so create finishes the activity at once and starts
        // LoadingActivity. LoadingActivity finishes after loading and starts WearableActivity
        // again.
        WearableActivity first = Robolectric.buildActivity(WearableActivity.class).create().get();
        assertTrue(first.isFinishing());
        Intent loading = shadowOf(context).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        LoadingActivity loader = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        waitFor(loader::isFinishing);
        assertTrue(AssetLoader.isLoaded(context));
        assertEquals(WearableActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneStartsItsServicesAndShowsTheShop() {
        // Checks state present from application start, without calling start: channel "other"
        // exists, notification 13454 is posted and 13453 is not. The phone activity shows the
        // free-version line and the buy button.
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("other"));
        assertNotNull(shadowOf(notifications).getNotification(13454));
        assertNull(shadowOf(notifications).getNotification(13453));
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        assertEquals(List.of("Free version: search shows two results", "Buy the full version"), Screens.texts(phone.getWindow().getDecorView()));
    }
    @Test
    public void castPlaysOnTheChosenDeviceAndStopCastingReturnsToTheWatch() {
        CastDevices.Device tv = CastDevices.add("tv1", "Living Room TV");
        start();
        showVideo("v01");
        assertEquals("Cast", text(action(4)));
        // Item 4 ("Cast") opens the device chooser. The device list is the third child of the
        // content root's first child, and picking entry 0 finishes the chooser and plays the video
        // on the TV.
        action(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent choose = shadowOf(context).getNextStartedActivity();
        assertEquals(ChromecastDeviceChooserActivity.class.getName(), choose.getComponent().getClassName());
        ChromecastDeviceChooserActivity chooser = Robolectric.buildActivity(ChromecastDeviceChooserActivity.class, choose).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(chooser.getWindow().getDecorView()).contains("Living Room TV"));
        shadowOf((ListView) ((ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.isFinishing());
        assertEquals("v01", tv.getContent());
        assertEquals("Perfect pasta in ten minutes", tv.getTitle());
        // Once casting, item 4 reads "Stop casting", the video view names the device, and the
        // service notification is titled with the device name.
        assertEquals("Stop casting", text(action(4)));
        assertTrue(texts("videoView").contains("Playing on Living Room TV"));
        ChromecastService service = Robolectric.buildService(ChromecastService.class).create().get();
        assertEquals("Living Room TV", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        // The cast view's controls stay hidden until a tap. A down and an up 50 ms apart in the
        // upper middle of the view show them.
        ChromecastVideoView castView = ReflectionHelpers.getField(field("videoView"), "chromecastVideoView");
        ViewGroup controls = castView.findViewById(R.id.videoViewController);
        assertEquals(View.GONE, controls.getVisibility());
        long now = SystemClock.uptimeMillis();
        castView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, castView.getWidth() / 2f, castView.getHeight() / 4f, 0));
        castView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, castView.getWidth() / 2f, castView.getHeight() / 4f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controls.getVisibility());
        // The first play/pause click pauses the TV and the second resumes it. Seek to 60000 and
        // volume 80 take effect when tracking stops. After the TV reaches its end, play/pause
        // starts playback again.
        controls.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tv.isPaused());
        controls.getChildAt(0).performClick();
        SeekBar position = (SeekBar) controls.getChildAt(2);
        position.setProgress(60000);
        shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
        SeekBar volume = (SeekBar) controls.getChildAt(3);
        volume.setProgress(80);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tv.isPlaying());
        assertEquals(60000, tv.getTime());
        assertEquals(80, tv.getVolume());
        tv.advance(CastDevices.DURATION_MS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tv.isFinished());
        controls.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tv.isPlaying());

        // Tapping item 4 again stops casting. Idling 4 seconds lets the stop run, which clears the
        // TV's app id, restores the "Cast" label and stops the service.
        action(4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(tv.getAppId());
        assertEquals("Cast", text(action(4)));
        assertEquals(ChromecastService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void chosenSectionsAreStoredAndTheListReloads() {
        start();
        signIn();
        // After sign-in the list holds the subscription "Garage Fixes" and the public "Popular"
        // section. The chooser lists six entries, and clicking position 5 ("Popular") stores false
        // under "popular" in the "Sections" preferences.
        waitForText("videoListView", "Garage Fixes");
        waitForText("videoListView", "Popular");
        ChooseSectionsActivity.show(activity);
        ChooseSectionsActivity sections = Robolectric.buildActivity(ChooseSectionsActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        waitFor(() -> sections.getListView().getCount() == 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Backyard Birds", "Garage Fixes", "Recent", "Recommended", "Liked", "Popular"), Screens.texts(sections.getListView()).subList(0, 6));
        shadowOf(sections.getListView()).performItemClick(5);
        assertFalse(context.getSharedPreferences("Sections", Context.MODE_PRIVATE).getBoolean("popular", true));
        // The watch list reloads without "Popular" but keeps the channel.
        waitFor(() -> !Screens.texts(field("videoListView")).contains("Popular"));
        assertTrue(texts("videoListView").contains("Garage Fixes"));
    }

    @Test
    public void startingTheWatchAppUpdatesTheComplications() {
        // Both complications are shown before start. start stores the text "2" under
        // NEW_VIDEOS_COMPLICATION.text, shows the latest video's title, and gives the thumbnail
        // complication an image.
        ComplicationHost.show(context, LatestVideoComplication.class);
        ComplicationHost.show(context, LatestVideoThumbnailComplication.class);
        start();
        waitFor(() -> "2".equals(context.getSharedPreferences("Complications", Context.MODE_PRIVATE).getString("NEW_VIDEOS_COMPLICATION.text", null))
                && ComplicationHost.getShown(LatestVideoComplication.class).text != null);
        assertEquals("Perfect pasta in ten minutes", ComplicationHost.getShown(LatestVideoComplication.class).text);
        assertNotNull(ComplicationHost.getShown(LatestVideoThumbnailComplication.class).image);
    }

    @Test
    public void signInOnThePhoneAndSignOut() {
        start();
        // With the phone connected, signIn shows a toast asking the user to sign in on the phone,
        // and the chooser activity starts later. The account is added after that but before the
        // chooser is built, so it is listed.
        YoutubeApi.getInstance().signIn(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sign in on your phone", ShadowToast.getTextOfLatestToast());
        waitFor(() -> {
            Intent started = shadowOf(context).peekNextStartedActivity();
            return started != null && AccountChooserActivity.class.getName().equals(started.getComponent().getClassName());
        });
        Accounts.add(context, "bob@example.com", "bob-token");
        AccountChooserActivity chooser = Robolectric.buildActivity(AccountChooserActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        shadowOf((ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(0);
        deliverStartedIntent();
        // After sign-in the list shows the account's channel "Backyard Birds", and the account
        // query returns the chosen address.
        waitForText("videoListView", "Backyard Birds");
        assertEquals("bob@example.com", account());

        List<String> outcome = new ArrayList<>();
        // signOut reports success through the callback, after which the account query returns
        // null. The list drops the channel once the started intents are delivered.
        YoutubeApi.getInstance().signOut(new PhoneActions.PhoneActionCallback() {
            public void onSuccess() { outcome.add("signed out"); }
            public void onFail(String error) { outcome.add(error); }
            public void onTimeout() { outcome.add("timeout"); }
        });
        waitFor(() -> !outcome.isEmpty());
        assertEquals(List.of("signed out"), outcome);
        assertNull(account());
        deliverStartedIntent();
        waitFor(() -> !Screens.texts(field("videoListView")).contains("Backyard Birds"));
    }

    /**
     * Queries the account name and waits for one reply. A null name counts as a reply, which is
     * how a signed-out state shows up.
     */
    private String account() {
        List<String> account = new ArrayList<>();
        YoutubeApi.getInstance().queryAccount(new PhoneData.PhoneDataCallback<String>() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onDataReceived(String name) {
                account.add(name);
            }
        });
        waitFor(() -> !account.isEmpty());
        return account.get(0);
    }

    @Test
    public void resumeShowsTheOfflineIconWhileOffline() {
        start();
        // Child 3 of the player view is the offline icon. It is gone at start, and it becomes
        // visible when the activity resumes with no active network.
        PlayerView player = ReflectionHelpers.getField(field("videoView"), "playerView");
        assertEquals(View.GONE, player.getChildAt(3).getVisibility());
        controller.pause();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        controller.resume();
        assertEquals(View.VISIBLE, player.getChildAt(3).getVisibility());
    }

    @Test
    public void leavingAfterAVideoPostsTheCardThatReopensIt() {
        start();
        showVideo("v01");
        // Stopping the activity after a video posts card 72564 titled with the video. The card's
        // content intent carries the video under EXTRA_SHOW_VIDEO, which IntentHelper reads back.
        controller.pause().stop();
        Notification card = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(72564);
        assertEquals("Perfect pasta in ten minutes", card.extras.getString(Notification.EXTRA_TITLE));
        Intent reopen = shadowOf(card.contentIntent).getSavedIntent();
        YoutubeApiBase.YTVideo video = IntentHelper.getObject(reopen, "EXTRA_SHOW_VIDEO");
        assertEquals("v01", video.id);
    }
}
