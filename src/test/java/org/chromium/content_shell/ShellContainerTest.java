/*
 * Robolectric test of the pull-down gesture on a Shell. It drags down on the shell, checks that
 * the page view moves down but never past the top scroll margin, and then checks that scrollToTop
 * brings the page back to zero once the main looper has run.
 */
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
    /**
     * Builds a one-pointer event at x 10 with down time and event time both now, and dispatches it
     * to the view; the test ignores whether it was handled.
     */
    private static boolean touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void pullDownAtTheTopMovesTheChildWithinTheMarginAndScrollToTopBringsItBack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Shell shell = new Shell(activity);
        activity.setContentView(shell);
        // Lets work posted to the main looper finish before the container and page views are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShellContainer container = shell.getShellContainer();
        View page = shell.getContentViewCore().getContainerView();
        container.setTopScrollMargin(100);
        shell.getContentViewCore().scrollTo(0, 1000);
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();

        touch(shell, MotionEvent.ACTION_DOWN, 0);
        touch(shell, MotionEvent.ACTION_MOVE, 1);
        touch(shell, MotionEvent.ACTION_MOVE, slop + 10);
        touch(shell, MotionEvent.ACTION_MOVE, slop + 20);
        touch(shell, MotionEvent.ACTION_MOVE, slop + 60);
        // Moving to slop+60 leaves the page 40 pixels down; the later move to slop+500 would go
        // past the margin of 100, so the page is held at 100.
        assertEquals(40f, page.getTranslationY(), 0f);
        touch(shell, MotionEvent.ACTION_MOVE, slop + 500);
        assertEquals(100f, page.getTranslationY(), 0f);

        container.scrollToTop();
        // The return to 0 only shows after 500 ms of simulated main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, page.getTranslationY(), 0f);
    }
}
