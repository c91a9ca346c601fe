/*
 * Exercises Browser over a Shell's ContentViewCore inside a Robolectric activity: history
 * navigation, script evaluation and Java interfaces, show and hide, and the order of listener
 * callbacks. Each test records what it sees in events and compares the whole list, so both the
 * content and the order are checked. JUnit builds a new instance for each test method, so every
 * test gets its own activity, browser and events list.
 */
package com.jalnetra.wear.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.chromium.content.browser.ContentViewCore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final Browser browser = new Browser(activity);
    /**
     * The page the browser drives; the tests read here what actually reached it, instead of asking
     * Browser.
     */
    private final ContentViewCore page = browser.getShell().getContentViewCore();
    private final List<String> events = new ArrayList<>();

    /**
     * Runs the queued main-looper work, which is where script results and load events are
     * delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAndForwardWithTheTitleAndUrlFollowing() {
        browser.loadUrl("https://videoplayer.example/one.html");
        browser.loadUrl("https://videoplayer.example/two.html");
        assertTrue(browser.canGoBack());
        assertFalse(browser.canGoForward());

        browser.goBack();
        assertEquals("https://videoplayer.example/one.html", browser.getPageUrl());
        // After going back, both the URL and the title come from the first entry, and history has
        // nothing further back.
        assertEquals("https://videoplayer.example/one.html", browser.getPageTitle());
        assertFalse(browser.canGoBack());
        browser.goForward();
        assertEquals("https://videoplayer.example/two.html", browser.getPageUrl());
        assertFalse(browser.canGoForward());
    }

    @Test
    public void scriptsAndInterfacesReachThePage() {
        Object player = new Object();
        browser.addJavaScriptInterface(player, "JavaPlayerInterface");
        // The result arrives later, through the looper. A script that yields no value reports the
        // string null, as the last assertion shows.
        browser.evaluateJavaScript("play('v01')", result -> events.add(result));
        idle();
        // assertSame checks that the page holds the very object that was registered.
        assertSame(player, page.getJavascriptInterface("JavaPlayerInterface"));
        assertEquals(List.of("play('v01')"), page.getScripts());
        assertEquals(List.of("null"), events);
    }

    @Test
    public void showAndHideReachTheContentAndTheListener() {
        browser.setVisibilityChangedListener(new Browser.OnVisibilityChangedListener() {
            @Override
            public void onShow() {
                events.add("show " + page.isShown());
            }

            @Override
            public void onHide() {
                events.add("hide " + page.isShown());
            }
        });
        // Hide comes before show, so each listener call sees the page's shown state already
        // updated: false in onHide and true in onShow.
        browser.onHide();
        browser.onShow();
        assertEquals(List.of("hide false", "show true"), events);
        assertTrue(browser.isAlive());
        // Closing the shell directly is enough for isAlive to turn false.
        browser.getShell().close();
        assertFalse(browser.isAlive());
    }

    @Test
    public void listenerHearsTheEventsInOrder() {
        browser.setBrowserListener(new BrowserListener() {
            public void aboutToShowSoftKeyboard() { events.add("keyboard"); }
            public void didFinishInitialization() { events.add("initialized"); }
            public void didFinishLoad(String url) { events.add("loaded " + url); }
            public void onScrollOffsetOrExtentChanged(int offset, int extent) { events.add("scrolled " + offset); }
            public void onLoadProgressChanged(double progress) { events.add("progress " + progress); }
            public void onUpdateUrl(String url) { events.add("url " + url); }
        });
        // After the looper runs, the load reports initialization, the URL, full progress and the
        // finished load, in that order. The scroll and the keyboard events come from calls made
        // after the idle, and are asserted without further idling.
        browser.loadUrl("https://videoplayer.example/player.html");
        idle();
        page.scrollTo(40, 400);
        page.focusTextInput();
        assertEquals(List.of("initialized", "url https://videoplayer.example/player.html", "progress 1.0",
                "loaded https://videoplayer.example/player.html", "scrolled 40", "keyboard"), events);
    }
}
