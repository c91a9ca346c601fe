/*
 * Covers several features on the watch side under Robolectric. Complication data pushed through
 * ComplicationsData reaches ComplicationHost for both providers, and only the refresher that is
 * due runs. A preference screen stores and reports a checkbox change. An Intent carries a YTVideo
 * through IntentHelper. ConnectivityStatus calls back when the network is lost. The tests collect
 * outcomes in events and compare the whole list, so order counts as well.
 */
package com.jalnetra.wearlibrary.wear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.jalnetra.util.IntentHelper;
import com.jalnetra.wearlibrary.wear.activities.WearPreferencesActivityBase;
import com.jalnetra.wearlibrary.wear.complications.ComplicationsData;
import com.jalnetra.wearlibrary.wear.features.ConnectivityStatus;
import com.jalnetra.weartube.LatestVideoComplication;
import com.jalnetra.weartube.LatestVideoThumbnailComplication;
import com.jalnetra.weartube.YoutubeApiBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import complications.ComplicationHost;

@RunWith(RobolectricTestRunner.class)
public class WatchFeaturesTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    /**
     * A minimal preferences screen with one checkbox, keyed popular and stored in the Sections
     * file. Each change it is told of is recorded as key=value.
     */
    public static class SectionsScreen extends WearPreferencesActivityBase {
        final List<String> changes = new ArrayList<>();
        private List<Preference> preferences;

        @Override
        protected List<Preference> getPreferences() {
            // Built on the first call and kept, so later calls return the same Preference objects.
            if (preferences == null) {
                CheckBoxPreference popular = new CheckBoxPreference(this);
                popular.setKey("popular");
                popular.setTitle("Popular");
                preferences = List.of(popular);
            }
            return preferences;
        }

        @Override
        protected String getPreferencesFile() {
            return "Sections";
        }

        @Override
        protected void onPreferenceChanged(String key, Object newValue) {
            changes.add(key + "=" + newValue);
        }
    }

    @Test
    public void complicationDataReachesTheHostThroughBothProvidersAndOverdueRefreshersRun() {
        ComplicationHost.show(context, LatestVideoComplication.class);
        ComplicationHost.show(context, LatestVideoThumbnailComplication.class);
        // Data is set by key. The assertions show each key's data reaching the provider class that
        // uses that key.
        ComplicationsData.setTextAndImage(context, "LATEST_VIDEO_COMPLICATION", "Robins at the feeder", new byte[]{1, 2});
        ComplicationsData.setImage(context, "LATEST_VIDEO_THUMBNAIL_COMPLICATION", new byte[]{3});
        assertEquals("Robins at the feeder", ComplicationHost.getShown(LatestVideoComplication.class).text);
        assertArrayEquals(new byte[]{1, 2}, ComplicationHost.getShown(LatestVideoComplication.class).image);
        assertArrayEquals(new byte[]{3}, ComplicationHost.getShown(LatestVideoThumbnailComplication.class).image);

        // Both refreshers have a one-hour interval. The latest-video key has just been given data,
        // so its refresher does not run. The empty key never got data, so its refresher runs once
        // the looper is drained.
        ComplicationsData.addRefresher(context, "LATEST_VIDEO_COMPLICATION", 60 * 60 * 1000, () -> events.add("fresh one ran"));
        ComplicationsData.addRefresher(context, "EMPTY_COMPLICATION", 60 * 60 * 1000, () -> events.add("overdue one ran"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("overdue one ran"), events);
    }

    @Test
    public void preferenceChangeIsStoredAndReported() {
        SectionsScreen screen = Robolectric.setupActivity(SectionsScreen.class);
        // Clicking the first item turns the unchecked box on. The change is reported as
        // popular=true and also written to the Sections file.
        shadowOf(screen.getListView()).performItemClick(0);
        assertEquals(List.of("popular=true"), screen.changes);
        assertTrue(context.getSharedPreferences("Sections", Context.MODE_PRIVATE).getBoolean("popular", false));
    }

    @Test
    public void intentCarriesAVideo() {
        YoutubeApiBase.YTVideo video = new YoutubeApiBase.YTVideo();
        video.id = "v01";
        // A byte array is included to check that a binary field comes through the round trip
        // intact.
        video.thumbnail = new byte[]{7};
        Intent intent = new Intent();
        IntentHelper.putExtra(intent, "EXTRA_SHOW_VIDEO", video);
        YoutubeApiBase.YTVideo read = IntentHelper.getObject(intent, "EXTRA_SHOW_VIDEO");
        assertEquals("v01", read.id);
        assertArrayEquals(new byte[]{7}, read.thumbnail);
    }

    @Test
    public void connectivityCallbackFiresWhenTheNetworkGoesAway() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The callback fires first with the current state, online, and again after the loss, as
        // the expected list shows.
        ConnectivityStatus.checkConnectivity(activity, () -> events.add(ConnectivityStatus.isConnected(activity) ? "online" : "offline"));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is cleared before the callbacks run, so isConnected reports offline
        // when the callback asks.
        shadowOf(manager).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            // Each registered callback is told of the loss directly.
            callback.onLost(manager.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("online", "offline"), events);
    }
}
