/*
 * Builds an overlay of playback controls that stays in step with a Player. setPlayer must come
 * first, because every listener and every refresh reads the player. setPlayer then shows the
 * controls, which starts a one-second refresh loop on the main looper. The loop copies the
 * player's state into the button label, seek bar, volume bar and time text. Button taps and
 * finished drags on either bar call back into the player, and with auto-hide on, each touch
 * reschedules a hide that also stops the loop.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Playback controls that drive a player: play/pause (replay once finished), a seek bar when the
 * player can seek, the volume, and the time and duration, refreshed from the player while shown.
 */
public class VideoControllerView extends LinearLayout {
    /**
     * The calls the controls make. seek, getDuration and getCurrentTime share one unit, the
     * milliseconds that format reads, and the volume bar sends values from 0 to 100.
     */
    public interface Player {
        void seek(long msec);

        void resume();

        void replay();

        void pause();

        boolean isPlaying();

        boolean isPaused();

        boolean isFinished();

        long getDuration();

        long getCurrentTime();

        void setVolume(int volume);

        int getVolume();

        boolean canSeek();
    }

    /**
     * These are the delay between refreshes while shown and the idle time before auto-hide, both
     * in milliseconds as Handler.postDelayed takes them.
     */
    private static final long REFRESH_MS = 1000;
    private static final long AUTO_HIDE_MS = 3000;

    /**
     * Both runnables are posted here, so refreshes and hides run on the main thread, where views
     * may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Button playPause;
    private SeekBar position;
    private SeekBar volume;
    private TextView time;
    private Player player;
    private boolean autoHide;

    /**
     * Refreshes now and reposts itself, so once started it keeps running every second until its
     * callbacks are removed.
     */
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        build();
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    private void build() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        playPause = new Button(getContext());
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finished is checked before playing, so a video that ended gets a replay rather
                // than a resume; refresh uses the same order to pick the label.
                if (player.isFinished()) {
                    player.replay();
                } else if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.resume();
                }
                // Updates the label at once instead of waiting up to a second for the next tick.
                refresh();
            }
        });
        addView(playPause);
        time = new TextView(getContext());
        time.setTextColor(Color.WHITE);
        addView(time);
        position = new SeekBar(getContext());
        position.setOnSeekBarChangeListener(new Seeking() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's maximum is the duration, so its progress is a time in milliseconds
                // that can go straight to seek.
                player.seek(seekBar.getProgress());
            }
        });
        addView(position, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        volume = new SeekBar(getContext());
        // The volume bar runs from 0 to 100, and its progress is handed to setVolume as it stands.
        volume.setMax(100);
        volume.setOnSeekBarChangeListener(new Seeking() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                player.setVolume(seekBar.getProgress());
            }
        });
        addView(volume, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the controls for the player; with autoHide, they hide a few seconds after the last touch.
     * A tap on the view that holds the controls shows them again.
     */
    public void setPlayer(Player player, boolean autoHide) {
        this.player = player;
        this.autoHide = autoHide;
        ((View) getParent()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showControls();
            }
        });
        showControls();
    }

    public void showControls() {
        setVisibility(VISIBLE);
        // Removing the pending refresh before running it keeps a single refresh chain alive;
        // without this, each show would add another chain.
        handler.removeCallbacks(refresher);
        refresher.run();
        // Starts or restarts the auto-hide countdown.
        touched();
    }

    public void hideControls() {
        setVisibility(GONE);
        // Both runnables are dropped, so a hidden view neither refreshes nor gets a stale hide
        // after a later show.
        handler.removeCallbacks(refresher);
        handler.removeCallbacks(hider);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch inside the controls, seek drags included, counts as activity and pushes
        // auto-hide back by the full delay; the event is still passed on unchanged.
        touched();
        return super.dispatchTouchEvent(event);
    }

    private void touched() {
        // The old hide is cancelled first, so only the latest touch decides when the controls
        // hide; without autoHide, nothing new is posted.
        handler.removeCallbacks(hider);
        if (autoHide) {
            handler.postDelayed(hider, AUTO_HIDE_MS);
        }
    }

    private void refresh() {
        playPause.setText(player.isFinished() ? "Replay" : player.isPlaying() ? "Pause" : "Play");
        position.setVisibility(player.canSeek() ? VISIBLE : GONE);
        // Durations and times are cast to int for the bar, so the seek range holds up to about 24
        // days of milliseconds.
        position.setMax((int) player.getDuration());
        position.setProgress((int) player.getCurrentTime());
        volume.setProgress(player.getVolume());
        time.setText(format(player.getCurrentTime()) + " / " + format(player.getDuration()));
    }

    private static String format(long msec) {
        // Minutes are not wrapped into hours: 125000 gives 2:05 and 3723000 gives 62:03.
        return String.format(Locale.US, "%d:%02d", msec / 60000, msec / 1000 % 60);
    }

    /** A seek bar listener that acts only when the touch ends. */
    private abstract static class Seeking implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    }
}
