package com.jalnetra.wearlibrary.wear.features;

import android.content.Context;

import com.jalnetra.wearlibrary.wear.connection.Connection;

/**
 * Whether the phone's shop reports the full version: what the phone last said, false until it
 * says anything. The watch asks when it first needs the state and whenever the phone connects.
 */
public class LicenseState implements Connection.Protocol {
    public static final String QUERY = "/license_state/query";
    public static final String STATE = "/license_state";

    private volatile boolean fullVersion;
    private Context context;

    public static boolean isFullVersion(Context context) {
        return Connection.get(context, LicenseState.class).fullVersion;
    }

    @Override
    public void init(Context context, Connection sender) {
        this.context = context;
    }

    @Override
    public void onConnected() {
        Connection.send(context, QUERY);
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onMessageReceived(String nodeId, String path, Connection.MessageInputStream in) throws Exception {
        if (STATE.equals(path)) {
            fullVersion = in.readBoolean();
        }
    }

    @Override
    public void onChannelOpened(String nodeId, String path, Connection.ChannelInputStream in, Connection.ChannelOutputStream out) {
    }
}
