/*
 * Gives watch activities optional helpers: an unmetered-network request held between onStart and
 * onStop, a keep-screen-on switch, a companion-app check and background asset copying.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalnetra.wearlibrary.wear.features.AssetLoader;
import com.jalnetra.wearlibrary.wear.features.InstallStatus;

/**
 * Base of the watch's activities.
 */
public class WearActivityBase extends Activity {
    /**
     * One callback per activity, reused so onStop unregisters the very request onStart made.
     */
    private final ConnectivityManager.NetworkCallback fastInternet = new ConnectivityManager.NetworkCallback();

    /** When true, the activity asks for an unmetered network while it is started. */
    protected boolean requiresFastInternet() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // requiresFastInternet must answer the same in onStart and onStop, or a request stays
        // registered or unregistering a callback that was never registered fails.
        if (requiresFastInternet()) {
            connectivity().requestNetwork(new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED).build(), fastInternet);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (requiresFastInternet()) {
            connectivity().unregisterNetworkCallback(fastInternet);
        }
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** When the phone doesn't run this app, shows the message, then runs then. */
    public void showInstallCompanionAppIfNotInstalled(int messageRes, Runnable then) {
        // then runs only when the companion app is missing, right after the toast is queued, not
        // after it disappears.
        if (!InstallStatus.isInstalled(this)) {
            Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
            then.run();
        }
    }

    /** Copies, in the background, the assets that are not copied yet. */
    public void loadAssets() {
        // The application context, not the activity, goes to the thread, so the copy doesn't hold
        // the activity after it finishes.
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetLoader.load(context);
            }
        }, "AssetLoader").start();
    }
}
