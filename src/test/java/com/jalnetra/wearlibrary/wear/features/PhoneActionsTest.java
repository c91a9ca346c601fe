/*
 * Checks PhoneActions. An action whose executor declines to run it on the watch goes over the
 * phone path, and its outcome reaches one shared callback as success, as failure carrying the
 * exception's message, or as a timeout when the phone cannot be reached. A second test checks that
 * opening a video on the phone starts a VIEW intent for its watch URL. The @After hook reconnects
 * the phone, so a disconnected DataLayer does not carry over into other tests.
 */
package com.jalnetra.wearlibrary.wear.features;

import static com.jalnetra.Loopers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalnetra.util.ExecutionQueue;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import datalayer.DataLayer;

@RunWith(RobolectricTestRunner.class)
public class PhoneActionsTest {
    /**
     * Serializable, so the action can be carried to the phone.
     */
    public static class RateAction implements Serializable {
        public String videoId;

        RateAction(String videoId) {
            this.videoId = videoId;
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> outcomes = new ArrayList<>();

    private final PhoneActions.PhoneActionCallback callback = new PhoneActions.PhoneActionCallback() {
        @Override
        public void onSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onFail(String error) {
            outcomes.add("fail: " + error);
        }

        @Override
        public void onTimeout() {
            outcomes.add("timeout");
        }
    };

    @After
    public void reconnectPhone() {
        DataLayer.setConnected(DataLayer.PHONE, true);
    }

    @Test
    public void actionsRunOnThePhoneAndReportSuccessFailureOrTimeout() {
        PhoneActions.register(context, new ExecutionQueue(), RateAction.class, new PhoneActions.PhoneActionExecutor<RateAction>() {
            @Override
            public boolean canExecute(RateAction action) {
                // Returning false keeps the action from running on the watch, so each call takes
                // the phone path.
                return false;
            }

            @Override
            public void execute(RateAction action) throws Exception {
                // A null video id raises PhoneActionException, and the callback receives its
                // message as "fail: No video".
                if (action.videoId == null) {
                    throw new PhoneActions.PhoneActionException("No video");
                }
            }
        });

        PhoneActions.execute(context, new RateAction("v1"), callback);
        // Each outcome is awaited before the next action is sent, so the outcomes list keeps the
        // order of the calls.
        waitFor(() -> outcomes.size() == 1);
        PhoneActions.execute(context, new RateAction(null), callback);
        waitFor(() -> outcomes.size() == 2);

        DataLayer.setConnected(DataLayer.PHONE, false);
        PhoneActions.execute(context, new RateAction("v1"), callback);
        // With the phone disconnected, no answer comes back. Advancing the main looper's clock by
        // 20 seconds lets the timeout fire without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(List.of("success", "fail: No video", "timeout"), outcomes);
    }

    @Test
    public void openOnPhoneStartsTheViewIntentOnThePhone() {
        PhoneIntents.openYoutube(context, "v1");
        // Runs the queued delivery, so the activity has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/watch?v=v1", intent.getDataString());
    }
}
