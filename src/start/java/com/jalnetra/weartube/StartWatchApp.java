/*
 * Drives the watch app end to end under Robolectric. It starts the YoutubeApiServer, puts an
 * account with a token on the device and loads the assets, then opens WearableActivity and waits
 * through Loopers.waitFor until the video list has filled. It then searches, clicks the second
 * result row, feeds each activity the click started back into the same activity as a new intent,
 * and waits until the embedded browser's page has been asked to play the video. Along the way it
 * prints each screen's texts, the player page's URL and scripts, and a count per path of the
 * messages the phone side received.
 */
package com.jalnetra.weartube;

import static com.jalnetra.Loopers.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetra.Accounts;
import com.jalnetra.Screens;
import com.jalnetra.wear.browser.Browser;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.wear.features.AssetLoader;

import org.chromium.content_shell.Shell;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;

import youtubeapi.YoutubeApiServer;

/**
 * Starts the watch app under Robolectric, its host, in the app that PhoneApplication starts, with
 * the YouTube replacement server and an account on the device; prints what its screens show and
 * what the phone received. Not a test: run it with the "start" profile.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWatchApp {
    /**
     * Runs once for the class, before any test method, so the server is already up when the
     * activity is set up.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        YoutubeApiServer.start();
    }

    private static void print(String title, View screen) {
        System.out.println(title + ": " + Screens.texts(screen));
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Added before the activity is built, so the account already exists during the activity's
        // setup.
        Accounts.add(app, "bob@example.com", "bob-token");
        AssetLoader.load(app);
        NodeLog phone = Connection.get(app, NodeLog.class);
        ActivityController<WearableActivity> controller = Robolectric.buildActivity(WearableActivity.class).setup();
        WearableActivity watch = controller.get();
        // The list view is a private field of the activity, so it is read by reflection under the
        // name videoListView.
        VideoListView list = ReflectionHelpers.getField(watch, "videoListView");
        // Waits until a known item is shown and the loading text is gone, so a list that has only
        // partly loaded is never printed.
        waitFor(() -> Screens.texts(list).contains("Perfect pasta in ten minutes") && !Screens.texts(list).contains("Loading…"));
        print("Video list", list);

        list.setSearchQuery("orbit");
        waitFor(() -> Screens.texts(list).contains("How rockets reach orbit"));
        print("Search for orbit", list);

        // Reaches the rows by position: the list's first child, then that child's third child.
        // Clicking index 1 picks the second row, so any change to the list's layout changes these
        // indexes.
        ViewGroup rows = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(2);
        rows.getChildAt(1).performClick();
        // Robolectric records the activities the click started rather than launching them. Each
        // recorded intent is handed to the same controller as a new intent, until none is left.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            controller.newIntent(intent);
        }
        waitFor(() -> watch.getActiveBrowser() != null);
        Browser browser = watch.getActiveBrowser();
        // The browser's first child is the Shell. The wait ends once its content view core has
        // recorded the play script for v04.
        waitFor(() -> ((Shell) browser.getChildAt(0)).getContentViewCore().getScripts().contains("play('v04')"));
        print("Video page", ReflectionHelpers.getField(watch, "videoView"));
        System.out.println("Player page " + browser.getPageUrl() + " was asked to run " + ((Shell) browser.getChildAt(0)).getContentViewCore().getScripts());
        System.out.println("The phone received: " + phone.received.stream().collect(Collectors.groupingBy(path -> path, LinkedHashMap::new, Collectors.counting())));
    }
}
