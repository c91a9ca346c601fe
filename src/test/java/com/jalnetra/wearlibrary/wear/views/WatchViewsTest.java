/*
 * Exercises the watch-side views in Robolectric against a plain activity: action drawer items that
 * run phone actions or delayed actions, the pager, the list layout and the video controller. Each
 * test builds one view and attaches listeners that append strings to the shared events list. It
 * then drives the view with clicks or by moving the main looper's clock, and compares the events
 * list and the shown labels. JUnit makes a new instance for each test, so events starts empty
 * every time. The @After hook turns the phone link back on, because one test cuts it.
 */
package com.jalnetra.wearlibrary.wear.views;

import static com.jalnetra.Loopers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;
import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;
import com.jalnetra.weartube.R;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import datalayer.DataLayer;

@RunWith(RobolectricTestRunner.class)
public class WatchViewsTest {
    /**
     * Serializable payload registered with PhoneActions. The test changes its videoId between
     * clicks to steer the executor into success or failure.
     */
    public static class LikeAction implements Serializable {
        public String videoId;
    }

    /**
     * Serves as the context and content host for every view built in the test.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<String> events = new ArrayList<>();

    /**
     * Reads the item's label from its second child. Both test classes treat that child as the
     * item's TextView, so a different child order would make this cast throw.
     */
    private static String text(ActivityActionDrawerItem item) {
        return ((TextView) item.getChildAt(1)).getText().toString();
    }

    /**
     * Advances the main looper's clock by whole seconds and runs the tasks that fall due in that
     * time. Timeouts and countdowns depend on this.
     */
    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The phone-action test disconnects the phone. Resetting the link here keeps that disconnect
     * from reaching the other tests.
     */
    @After
    public void reconnectPhone() {
        DataLayer.setConnected(DataLayer.PHONE, true);
    }

    @Test
    public void phoneActionOutcomesReachTheListenerAndTheTextComesBack() {
        // The executor throws PhoneActionException when videoId is null. The test expects that
        // exception to come back through the callback as "fail: No video". A non-null id returns
        // normally, which the test expects to arrive as success.
        PhoneActions.register(activity, new ExecutionQueue(), LikeAction.class, new PhoneActions.PhoneActionExecutor<LikeAction>() {
            @Override
            public boolean canExecute(LikeAction action) {
                return false;
            }

            @Override
            public void execute(LikeAction action) throws Exception {
                if (action.videoId == null) {
                    throw new PhoneActions.PhoneActionException("No video");
                }
            }
        });
        final LikeAction action = new LikeAction();
        // The item's listener records each outcome as a string in events, so the order of outcomes
        // can be checked at the end.
        ActivityActionDrawerItem item = new FormActivityLayout(activity).getDrawer().addAction();
        item.setPhoneAction(R.drawable.action_like, R.string.like, R.string.liking, new ActivityActionDrawerItem.OnPhoneActionListener() {
            @Override
            public boolean onInterceptDelay() {
                return false;
            }

            @Override
            public void onExecute(PhoneActions.PhoneActionCallback callback) {
                // Hands the shared action object and the drawer's callback to PhoneActions. The
                // outcome of the run arrives in onSuccess, onFail or onTimeout below.
                PhoneActions.execute(activity, action, callback);
            }

            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onTimeout() {
                events.add("timeout");
            }

            @Override
            public void onFail(String error) {
                events.add("fail: " + error);
            }
        });

        // Three clicks give three outcomes. With "v1" the run succeeds, with null it fails with
        // "No video", and with the phone cut no reply comes and it times out. While the first run
        // is in progress the label shows the progress string "Liking…", and it returns to "Like"
        // once the outcome arrives.
        action.videoId = "v1";
        item.performClick();
        assertEquals("Liking…", text(item));
        // The run finishes asynchronously, so the count of recorded events shows when each click
        // has finished.
        waitFor(() -> events.size() == 1);
        assertEquals("Like", text(item));
        action.videoId = null;
        item.performClick();
        waitFor(() -> events.size() == 2);
        // With the phone unreachable no answer arrives. Idling 20 seconds gives the timeout room
        // to fire, which adds "timeout" as the third event.
        DataLayer.setConnected(DataLayer.PHONE, false);
        item.performClick();
        idleFor(20);
        assertEquals(List.of("success", "fail: No video", "timeout"), events);
        assertEquals("Like", text(item));
    }

    @Test
    public void delayedActionRunsAfterItsCountdownUnlessTappedAgain() {
        // The first click starts a countdown whose label ends in the seconds left ("Stopping
        // casting… 3"). A second click cancels it and restores "Stop casting", and 5 idle seconds
        // then confirm that nothing fires. A third click, left alone for 4 seconds, lets the
        // countdown run out, so onClick records "stop" exactly once.
        ActivityActionDrawerItem item = new FormActivityLayout(activity).getDrawer().addAction();
        item.setDelayedAction(R.drawable.action_stop_cast, R.string.stop_cast, R.string.stopping_cast, new ActivityActionDrawerItem.OnActionListener() {
            @Override
            public boolean onInterceptDelay() {
                return false;
            }

            @Override
            public void onClick() {
                events.add("stop");
            }
        });

        item.performClick();
        assertEquals("Stopping casting… 3", text(item));
        item.performClick();
        assertEquals("Stop casting", text(item));
        idleFor(5);
        assertEquals(List.of(), events);

        item.performClick();
        idleFor(4);
        assertEquals(List.of("stop"), events);
        assertEquals("Stop casting", text(item));
    }

    @Test
    public void pagerReportsPageChanges() {
        // The listener is added after the first two pages are set, and the pages are then replaced
        // with three. Only "page 2" is expected, so replacing the content reports no page change.
        // The selection shows up only after the looper idles. The ViewPager is the layout's first
        // child.
        PagerActivityLayout pager = new PagerActivityLayout(activity);
        activity.setContentView(pager);
        pager.setContentViews(new View(activity), new View(activity));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                events.add("page " + position);
            }
        });
        pager.setContentViews(new View(activity), new View(activity), new View(activity));
        pager.showContentView(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("page 2"), events);
        assertEquals(2, ((ViewPager) pager.getChildAt(0)).getCurrentItem());
    }

    @Test
    public void listClickDeliversItsItem() {
        // The adapter upper-cases the display text, but the click listener receives the raw item.
        // Child 1 is the empty-progress view: it is visible while there are no items and gone once
        // items arrive and the looper idles.
        ListActivityLayout list = new ListActivityLayout(activity);
        activity.setContentView(list);
        list.setEmptyProgressVisible(true);
        list.setListAdapter(new WearListViewAdpater<String>() {
            @Override
            public String getText(String item) {
                return item.toUpperCase();
            }

            @Override
            public int getBulletIcon(String item) {
                return R.drawable.action_cast;
            }
        });
        list.setOnItemClickListener(new WearListView.OnItemClickListener<String>() {
            @Override
            public void onItemClick(String item) {
                events.add(item);
            }

            @Override
            public void onItemLongClick(String item) {
            }

            @Override
            public void onTopEmptyRegionClick() {
            }

            @Override
            public void onTopEmptyRegionLongClick() {
            }
        });
        assertEquals(View.VISIBLE, list.getChildAt(1).getVisibility());
        list.setListItems(List.of("living room", "kitchen"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getChildAt(1).getVisibility());

        // Child 2 is the ListView. Clicking position 1 delivers "kitchen", the element at index 1,
        // so list positions map onto the item list with no offset.
        shadowOf((ListView) list.getChildAt(2)).performItemClick(1);
        assertEquals(List.of("kitchen"), events);
    }

    @Test
    public void controllerDrivesThePlayer() {
        // state[0] backs isPlaying and isPaused, and state[1] backs isFinished. An array lets the
        // anonymous Player see the values the test flips between clicks.
        final boolean[] state = {true, false};
        VideoControllerView controller = new VideoControllerView(activity);
        new FrameLayout(activity).addView(controller);
        controller.setPlayer(new VideoControllerView.Player() {
            public void seek(long msec) { events.add("seek " + msec); }
            public void resume() { events.add("resume"); }
            public void replay() { events.add("replay"); }
            public void pause() { events.add("pause"); }
            public boolean isPlaying() { return state[0]; }
            public boolean isPaused() { return !state[0]; }
            public boolean isFinished() { return state[1]; }
            public long getDuration() { return 90000; }
            public long getCurrentTime() { return 61000; }
            public void setVolume(int volume) { events.add("volume " + volume); }
            public int getVolume() { return 40; }
            public boolean canSeek() { return true; }
        }, true);
        // The time label shows current and total time as minutes:seconds. 61000 ms becomes 1:01
        // and 90000 ms becomes 1:30.
        assertEquals("1:01 / 1:30", ((TextView) controller.getChildAt(1)).getText().toString());

        // The play/pause button picks its call from the player's state. While playing it calls
        // pause. When paused and not finished it calls resume. When finished it calls replay.
        Button playPause = (Button) controller.getChildAt(0);
        playPause.performClick();
        state[0] = false;
        playPause.performClick();
        state[1] = true;
        playPause.performClick();
        SeekBar position = (SeekBar) controller.getChildAt(2);
        // Seek and volume reach the player only when tracking stops, so the test sets the progress
        // and fires onStopTrackingTouch itself. Position progress is in milliseconds: 30000
        // becomes "seek 30000".
        position.setProgress(30000);
        shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
        SeekBar volume = (SeekBar) controller.getChildAt(3);
        volume.setProgress(70);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(List.of("pause", "resume", "replay", "seek 30000", "volume 70"), events);

        // After 4 seconds with no interaction the controller hides itself, ending up GONE.
        idleFor(4);
        assertEquals(View.GONE, controller.getVisibility());
    }
}
