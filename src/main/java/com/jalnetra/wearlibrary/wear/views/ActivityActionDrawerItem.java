/*
 * Builds one drawer row: an icon and a text, with taps set up by one of four modes. In every mode
 * the row first goes through show(), which cancels a running countdown, resets icon and text, and
 * drops the old tap listener. Delayed actions count down on a main-looper handler. The pending
 * Runnable in countdown marks that a countdown is running. Phone actions hand a callback to the
 * listener and lock the row until an outcome arrives.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.wearlibrary.wear.features.PhoneActions;

/**
 * One action of the drawer: an icon and a text, and what a tap does.
 */
public class ActivityActionDrawerItem extends LinearLayout {
    /**
     * For delayed actions, onInterceptDelay returning true runs onClick at once without a
     * countdown.
     */
    public interface OnActionListener {
        boolean onInterceptDelay();

        void onClick();
    }

    /**
     * onExecute receives the callback that must later report exactly one outcome to unlock the
     * row.
     */
    public interface OnPhoneActionListener {
        boolean onInterceptDelay();

        void onExecute(PhoneActions.PhoneActionCallback callback);

        void onSuccess();

        void onTimeout();

        void onFail(String error);
    }

    /** Seconds that a delayed action counts down before it runs. */
    private static final int DELAY_SECONDS = 3;

    private final ImageView icon;
    private final TextView text;
    /**
     * Bound to the main looper, so countdown steps run on the UI thread and can change the text.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a countdown is pending; a tap uses it to tell a cancel from a start.
     */
    private Runnable countdown;

    public ActivityActionDrawerItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp in pixels; at density 2.0 this is 16 px. The icon below is 24 dp square.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        addView(icon, new LayoutParams((int) (24 * getResources().getDisplayMetrics().density), (int) (24 * getResources().getDisplayMetrics().density)));
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(padding, 0, 0, 0);
        addView(text);
    }

    private void show(int iconRes, int textRes, boolean enabled) {
        cancelCountdown();
        icon.setImageResource(iconRes);
        text.setText(textRes);
        setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
        // Setting a listener makes a view clickable, so setClickable runs afterward to leave a
        // disabled row not clickable.
        setOnClickListener(null);
        setClickable(enabled);
    }

    public void setAction(int iconRes, int textRes, final OnActionListener listener) {
        show(iconRes, textRes, true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick();
            }
        });
    }

    /** Shown dimmed; a tap does nothing. */
    public void setDisabledAction(int iconRes, int textRes) {
        show(iconRes, textRes, false);
    }

    /** A tap counts down with the delay text, a second tap cancels, and the action runs when the countdown ends. */
    public void setDelayedAction(int iconRes, final int textRes, final int delayTextRes, final OnActionListener listener) {
        show(iconRes, textRes, true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap during the countdown stops it and restores the normal text, so the
                // action does not run.
                if (countdown != null) {
                    cancelCountdown();
                    text.setText(textRes);
                } else if (listener.onInterceptDelay()) {
                    listener.onClick();
                } else {
                    countDown(DELAY_SECONDS, textRes, delayTextRes, listener);
                }
            }
        });
    }

    /**
     * Each step shows the delay text with the seconds left and reschedules itself after 1000 ms.
     * With DELAY_SECONDS 3, the row shows 3, then 2, then 1, and about three seconds after the tap
     * seconds reaches 0 and the action runs.
     */
    private void countDown(final int seconds, final int textRes, final int delayTextRes, final OnActionListener listener) {
        if (seconds == 0) {
            // Cleared before the listener runs, so the next tap starts a new countdown instead of
            // cancelling.
            countdown = null;
            text.setText(textRes);
            listener.onClick();
            return;
        }
        text.setText(getResources().getString(delayTextRes) + " " + seconds);
        countdown = new Runnable() {
            @Override
            public void run() {
                countDown(seconds - 1, textRes, delayTextRes, listener);
            }
        };
        handler.postDelayed(countdown, 1000);
    }

    /**
     * Removing the callback keeps a cancelled countdown from firing later.
     */
    private void cancelCountdown() {
        if (countdown != null) {
            handler.removeCallbacks(countdown);
            countdown = null;
        }
    }

    /** A tap shows the progress text and executes; the outcome goes to the listener and the text comes back. */
    public void setPhoneAction(int iconRes, final int textRes, final int progressTextRes, final OnPhoneActionListener listener) {
        show(iconRes, textRes, true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                text.setText(progressTextRes);
                // Not clickable while in progress, so repeated taps cannot run the action twice
                // before an outcome.
                setClickable(false);
                listener.onExecute(new PhoneActions.PhoneActionCallback() {
                    @Override
                    public void onSuccess() {
                        done();
                        listener.onSuccess();
                    }

                    @Override
                    public void onFail(String error) {
                        done();
                        listener.onFail(error);
                    }

                    @Override
                    public void onTimeout() {
                        done();
                        listener.onTimeout();
                    }

                    // Each outcome restores the normal text and clickability before telling the
                    // listener.
                    private void done() {
                        text.setText(textRes);
                        setClickable(true);
                    }
                });
            }
        });
    }
}
