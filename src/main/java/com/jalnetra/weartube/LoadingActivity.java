/*
 * Shows a spinning progress bar while AssetLoader copies the assets on a worker thread. When the
 * copy is done, it returns to the main thread to start WearableActivity and close itself.
 */
package com.jalnetra.weartube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.jalnetra.wearlibrary.wear.features.AssetLoader;

/**
 * Copies the app's assets, with progress, then starts the watch app again.
 */
public class LoadingActivity extends Activity {
    /** Starts the loading screen and finishes the calling activity. */
    public static void show(Context context) {
        Intent intent = new Intent(context, LoadingActivity.class);
        // Starting an activity from a context that is not an activity needs a new task, so the
        // flag is added only then; an activity caller is finished instead.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressBar progress = new ProgressBar(this);
        progress.setIndeterminate(true);
        progress.setBackgroundColor(Color.BLACK);
        setContentView(progress);
        // The loading runs off the main thread, and this handler brings the follow-up back to the
        // main thread, where starting an activity and finishing happen.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetLoader.load(LoadingActivity.this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WearableActivity.show(LoadingActivity.this);
                        finish();
                    }
                });
            }
        }, "LoadingActivity").start();
    }
}
