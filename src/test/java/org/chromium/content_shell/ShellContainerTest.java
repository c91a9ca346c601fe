package org.chromium.content_shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class ShellContainerTest {
    private static boolean touch(ShellContainer container, int action, float y) {
        long now = SystemClock.uptimeMillis();
        return container.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void pullDownAtTheTopMovesTheChildWithinTheMarginAndScrollToTopBringsItBack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShellContainer container = new ShellContainer(activity);
        View browser = new View(activity);
        browser.setClickable(true);
        container.addView(browser);
        activity.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();
        container.setTopScrollMargin(100);
        container.onBrowserScrollChanged(0);
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();

        touch(container, MotionEvent.ACTION_DOWN, 0);
        touch(container, MotionEvent.ACTION_MOVE, 1);
        touch(container, MotionEvent.ACTION_MOVE, slop + 10);
        touch(container, MotionEvent.ACTION_MOVE, slop + 20);
        touch(container, MotionEvent.ACTION_MOVE, slop + 60);
        assertEquals(40f, browser.getTranslationY(), 0f);
        touch(container, MotionEvent.ACTION_MOVE, slop + 500);
        assertEquals(100f, browser.getTranslationY(), 0f);

        container.scrollToTop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, browser.getTranslationY(), 0f);
    }
}
