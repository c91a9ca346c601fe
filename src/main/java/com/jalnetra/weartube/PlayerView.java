/*
 * Layers a thumbnail, a frame for the Browser, a centered progress spinner and an offline icon on
 * a black background. Playback commands become scripts evaluated in the browser's page. The page
 * reports its state through PlayerInterface, which moves to the main thread to toggle the spinner
 * and thumbnail and to signal completion. A video asked for before browserReady is kept in
 * videoToPlay and started once the browser arrives.
 */
package com.jalnetra.weartube;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalnetra.wear.browser.Browser;
import com.jalnetra.wearlibrary.wear.features.ConnectivityStatus;

/**
 * The watch's player: the page that the Browser shows plays the video. The view asks the page by
 * script, and the page reports back through the JavaScript interface.
 */
public class PlayerView extends FrameLayout {
    public interface OnCompletionListener {
        void onCompleted();
    }

    private final ImageView thumbnail;
    private final FrameLayout browserFrame;
    private final ProgressBar progress;
    private final ImageView offline;
    /**
     * Used to move page callbacks onto the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Browser browser;
    /**
     * The video most recently asked for. It is cleared by stopPlaying and when the page reports
     * ended, so browserReady only starts a video that is still wanted.
     */
    private String videoToPlay;
    private OnCompletionListener onCompletionListener;

    /** What the page calls, on a thread of its own. */
    public class PlayerInterface {
        /** The player's state: "loading", "playing", "paused" or "ended". */
        @JavascriptInterface
        public void onStateChanged(final String state) {
            // Views may only change on the main thread, so the state is handled there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showState(state);
                }
            });
        }
    }

    public PlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        browserFrame = new FrameLayout(context);
        addView(browserFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        offline = new ImageView(context);
        offline.setImageResource(R.drawable.offline);
        offline.setVisibility(GONE);
        addView(offline, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    void setThumbnail(byte[] image) {
        // A null image clears the thumbnail.
        thumbnail.setImageBitmap(image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length));
        thumbnail.setVisibility(VISIBLE);
    }

    void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /** Shows progress over the thumbnail until the page plays. */
    void startLoading() {
        thumbnail.setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);
    }

    void browserReady(Browser browser) {
        this.browser = browser;
        // A view can have only one parent, so a browser still attached elsewhere is detached
        // before it is added here.
        if (browser.getParent() != null) {
            ((ViewGroup) browser.getParent()).removeView(browser);
        }
        browserFrame.addView(browser, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (videoToPlay != null) {
            startPlaying(videoToPlay);
        }
    }

    Object getJavascriptInterface() {
        return new PlayerInterface();
    }

    /** Asks the page to play the video; without a browser yet, it plays once the browser is ready. */
    void startPlaying(String videoId) {
        // Stored first, so a call made before the browser exists is replayed by browserReady.
        videoToPlay = videoId;
        if (browser != null) {
            // The spinner shows over the thumbnail until the page reports playing.
            startLoading();
            browser.evaluateJavaScript("play('" + videoId + "')", null);
        }
    }

    void pausePlaying() {
        if (browser != null) {
            browser.evaluateJavaScript("pause()", null);
        }
    }

    void stopPlaying() {
        videoToPlay = null;
        if (browser != null) {
            browser.evaluateJavaScript("stop()", null);
        }
    }

    void onResume() {
        updateConnectivityIcon();
    }

    /** Shows the offline icon while the watch is offline. */
    void updateConnectivityIcon() {
        offline.setVisibility(ConnectivityStatus.isConnected(getContext()) ? GONE : VISIBLE);
    }

    private void showState(String state) {
        progress.setVisibility("loading".equals(state) ? VISIBLE : GONE);
        // The thumbnail is hidden only while playing, so it covers the page while loading, paused
        // or ended.
        thumbnail.setVisibility("playing".equals(state) ? GONE : VISIBLE);
        if ("ended".equals(state)) {
            // The video is cleared before the listener runs, so a listener that starts another
            // video is not undone.
            videoToPlay = null;
            if (onCompletionListener != null) {
                onCompletionListener.onCompleted();
            }
        }
    }
}
