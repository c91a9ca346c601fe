/*
 * Reports whether the active network is connected, and lets a caller hear when the default network
 * comes or goes. checkConnectivity registers one default-network callback per context in a static
 * map, replacing any earlier one for that context. For an activity it also adds a lifecycle
 * listener that unregisters the callback when that activity is destroyed. Network events reach the
 * caller's callback through the main thread.
 */
package com.jalnetra.wearlibrary.wear.features;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether the watch is online, and who wants to hear when that changes.
 */
public class ConnectivityStatus {
    public interface ConnectivityCallback {
        void onConnectivityChanged();
    }

    /**
     * Holds one network callback per context, which is what lets a later call or the activity's
     * destruction unregister it. Entries for contexts that are not activities are only replaced by
     * a later call, never removed.
     */
    private static final Map<Context, ConnectivityManager.NetworkCallback> watching = new HashMap<>();

    public static boolean isConnected(Context context) {
        NetworkInfo network = manager(context).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Calls back now, and whenever the network comes or goes while the context (an activity) lives. */
    public static void checkConnectivity(final Context context, final ConnectivityCallback callback) {
        // ConnectivityManager calls NetworkCallback methods on its own thread. Posting through
        // this main-looper handler makes every change report after the first run on the main
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                changed();
            }

            @Override
            public void onLost(Network network) {
                changed();
            }

            private void changed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConnectivityChanged();
                    }
                });
            }
        };
        // This is read before stopWatching removes the entry. A context already in the map still
        // has its LifecycleEnd registered, so a repeat call only swaps the network callback and
        // adds no second lifecycle listener.
        boolean watched = watching.containsKey(context);
        stopWatching(context);
        watching.put(context, networkCallback);
        manager(context).registerDefaultNetworkCallback(networkCallback);
        if (!watched && context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(new LifecycleEnd(context));
        }
        // The first report is made directly on the calling thread, so the caller learns the
        // current state without waiting for a network event.
        callback.onConnectivityChanged();
    }

    private static void stopWatching(Context context) {
        ConnectivityManager.NetworkCallback networkCallback = watching.remove(context);
        if (networkCallback != null) {
            manager(context).unregisterNetworkCallback(networkCallback);
        }
    }

    private static ConnectivityManager manager(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Stops watching for the activity when it is destroyed. */
    private static class LifecycleEnd implements Application.ActivityLifecycleCallbacks {
        private final Context activity;

        LifecycleEnd(Context activity) {
            this.activity = activity;
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
            // The listener hears every activity of the application, so it compares by identity and
            // acts only for its own activity. It then removes itself so it is not called again.
            if (destroyed == activity) {
                stopWatching(activity);
                destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
