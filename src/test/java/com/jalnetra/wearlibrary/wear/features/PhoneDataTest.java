/*
 * Checks PhoneData, which answers a selector's query through a registered loader. It answers over
 * the phone path while the phone is connected and on the watch when the watch runs standalone. It
 * keeps a memory cache bounded by entry count and age, saves results to disk and serves them again
 * at the next start before a fresh load, pushes reloads to open queries, and gives no answer to an
 * owner activity that has finished. Each load builds a string from the selector's name, the side
 * it ran on, new or reload, and the number of loads before it, so a returned string shows which
 * load produced it.
 */
package com.jalnetra.wearlibrary.wear.features;

import static com.jalnetra.Loopers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.wear.connection.WatchApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import datalayer.DataLayer;

@RunWith(RobolectricTestRunner.class)
public class PhoneDataTest {
    public static class NameSelector implements Serializable {
        public String name;

        NameSelector(String name) {
            this.name = name;
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> loads = new ArrayList<>();

    /** A loader like YoutubeApi's: it loads on the watch only while the watch runs standalone. */
    private void register(boolean repeat, int memoryEntries, int diskEntries, long maxAgeMs) {
        // The same loader serves both sides. canLoad is true only when the watch runs standalone,
        // so a connected watch gets its answer from the phone path, and loadData labels the side
        // it ran on.
        PhoneData.register(context, NameSelector.class, repeat, memoryEntries, diskEntries, maxAgeMs, new ExecutionQueue(), new PhoneData.PhoneDataLoader<NameSelector, String>() {
            @Override
            public boolean canLoad(NameSelector selector) {
                return WatchApp.runStandalone(context);
            }

            @Override
            public String loadData(NameSelector selector, boolean isNewQuery) {
                // The counter is the number of earlier loads. It is read before this load is
                // added, so the first load reads "a on phone new 0".
                String data = selector.name + (WatchApp.runStandalone(context) ? " on watch " : " on phone ") + (isNewQuery ? "new" : "reload") + " " + loads.size();
                // Loads may run off the main thread, so the shared list is appended to under its
                // lock.
                synchronized (loads) {
                    loads.add(data);
                }
                return data;
            }
        });
    }

    /**
     * Returns a list that fills as answers arrive. owner is handed to PhoneData as the callback's
     * context, which the finished-activity test relies on.
     */
    private List<String> query(Context owner, String name) {
        final List<String> received = new ArrayList<>();
        PhoneData.query(context, new NameSelector(name), new PhoneData.PhoneDataCallback<String>() {
            @Override
            public Context getContext() {
                return owner;
            }

            @Override
            public void onDataReceived(String data) {
                received.add(data);
            }
        });
        return received;
    }

    private String queryAndWait(String name) {
        List<String> received = query(context, name);
        waitFor(() -> !received.isEmpty());
        return received.get(0);
    }

    @After
    public void reconnectPhone() {
        DataLayer.setConnected(DataLayer.PHONE, true);
    }

    @Test
    public void answersOverThePhonePathAndStandalone() {
        // With no caching, every query loads. Once the phone is gone, the second load is number 1
        // and runs on the watch.
        register(false, 0, 0, 0);
        assertEquals("a on phone new 0", queryAndWait("a"));

        DataLayer.setConnected(DataLayer.PHONE, false);
        assertEquals("a on watch new 1", queryAndWait("a"));
    }

    @Test
    public void cachesByAgeAndByEntryCount() throws Exception {
        // One memory entry and no age limit. Repeating a is a cache hit and still returns load 0.
        // Querying b is load 1 and pushes a out, so the next a is load 2.
        register(false, 1, 0, Long.MAX_VALUE);
        queryAndWait("a");
        assertEquals("a on phone new 0", queryAndWait("a"));
        queryAndWait("b");
        assertEquals("a on phone new 2", queryAndWait("a"));

        // A new registration with a 20 ms age limit. a loads as load 3, and the 50 ms sleep
        // outlasts the limit, so the next a loads again as load 4.
        register(false, 1, 0, 20);
        queryAndWait("a");
        Thread.sleep(50);
        assertEquals("a on phone new 4", queryAndWait("a"));
    }

    @Test
    public void savedResultsComeBackAtTheNextStartThenFreshOnesAndReloads() {
        register(true, 1, 1, Long.MAX_VALUE);
        List<String> first = query(context, "a");
        waitFor(() -> first.size() == 1);
        // Saves the cached result, so the next registration can serve it again.
        PhoneData.save(context);

        // Registering again acts as the next start. The query first gets the saved load 0, then a
        // fresh load 1, as the assertion below shows.
        register(true, 1, 1, Long.MAX_VALUE);
        List<String> second = query(context, "a");
        waitFor(() -> second.size() == 2);
        assertEquals(List.of("a on phone new 0", "a on phone new 1"), second);
        List<String> third = query(context, "a");
        // The reload runs a new load, marked reload. The second list gets it as its third entry.
        // The third query first got the cached load 1 and then gets the reload too.
        PhoneData.reload(context, NameSelector.class);
        waitFor(() -> second.size() == 3);
        assertEquals("a on phone reload 2", second.get(2));
        assertEquals(List.of("a on phone new 1", "a on phone reload 2"), third);
    }

    @Test
    public void noCallbackForAFinishedActivity() {
        register(false, 0, 0, 0);
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> toActivity = query(activity, "a");
        // The activity is finished right after asking, so its answer never arrives, even though
        // its load still runs, as loads reaching 2 shows.
        activity.finish();
        queryAndWait("b");
        waitFor(() -> loads.size() == 2);
        assertTrue(toActivity.isEmpty());
        // Confirms that the owner in this case is finished but not yet destroyed.
        assertFalse(activity.isDestroyed());
    }
}
