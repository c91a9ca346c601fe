// Part of the Chromium stand-in: Chromium is a renderer, so this keeps only a model of what the app asks of it.
package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.chromium.base.library_loader.ProcessInitException;

/** Starts the browser process; the stand-in answers on a later turn of the main looper. */
public class BrowserStartupController {
    public interface StartupCallback {
        void onSuccess(boolean alreadyStarted);

        void onFailure();
    }

    private static final BrowserStartupController instance = new BrowserStartupController();

    private boolean started;

    public static BrowserStartupController get(Context context) {
        return instance;
    }

    public void startBrowserProcessesAsync(final StartupCallback callback) throws ProcessInitException {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean alreadyStarted = started;
                started = true;
                callback.onSuccess(alreadyStarted);
            }
        });
    }
}
