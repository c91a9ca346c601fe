/*
 * Keeps one wear Connection per application, with the phone as node and the watch as peer, and
 * routes the static helpers to it. add and get look a protocol up on that connection, creating and
 * initialising it once; send writes a message to the watch. Api is the built-in protocol that
 * answers the watch's data queries and actions through PhoneData and PhoneActions and opens
 * YouTube videos the watch asks for.
 */
package com.jalnetra.wearlibrary.phone.connection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalnetra.wearlibrary.wear.features.PhoneActions;
import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.jalnetra.wearlibrary.wear.features.PhoneIntents;

import java.util.Map;
import java.util.WeakHashMap;

import datalayer.DataLayer;

/**
 * The phone's end of the link to the watch: its protocols get what the watch sends.
 */
public class Connection {
    /** The phone's end of each application; a process has one, but a host may start several in turn. */
    private static final Map<Context, com.jalnetra.wearlibrary.wear.connection.Connection> phones = new WeakHashMap<>();

    /**
     * Synchronized so two threads can't both create a connection, each of which would register its
     * own data-layer listener for the phone node.
     */
    static synchronized com.jalnetra.wearlibrary.wear.connection.Connection phone(Context context) {
        // Keyed by application context so every activity or service of one app shares a
        // connection; the weak keys let an entry go with its application.
        com.jalnetra.wearlibrary.wear.connection.Connection phone = phones.get(context.getApplicationContext());
        if (phone == null) {
            phones.put(context.getApplicationContext(), phone = new com.jalnetra.wearlibrary.wear.connection.Connection(context, DataLayer.PHONE, DataLayer.WATCH));
        }
        return phone;
    }

    /** Serves the watch's data queries, actions and phone intents. */
    public static void addApi(Context context) {
        add(context, Api.class);
    }

    public static void add(Context context, Class<?> protocolClass) {
        // The returned instance is dropped: the call only makes sure the protocol exists and
        // listens.
        phone(context).protocol(protocolClass);
    }

    public static <T> T get(Context context, Class<T> protocolClass) {
        return phone(context).protocol(protocolClass);
    }

    public static void send(Context context, String path, String... values) {
        phone(context).sendMessage(path, values);
    }

    public static void send(Context context, String path, com.jalnetra.wearlibrary.wear.connection.Connection.MessageDataProvider provider) {
        phone(context).sendMessage(path, provider);
    }

    public static class Api implements com.jalnetra.wearlibrary.wear.connection.Connection.Protocol {
        private Context context;
        private com.jalnetra.wearlibrary.wear.connection.Connection sender;

        @Override
        public void init(Context context, com.jalnetra.wearlibrary.wear.connection.Connection sender) {
            this.context = context;
            this.sender = sender;
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onMessageReceived(String nodeId, String path, com.jalnetra.wearlibrary.wear.connection.Connection.MessageInputStream in) throws Exception {
            // Every protocol receives every message, so paths not listed here are ignored.
            switch (path) {
                case PhoneData.QUERY:
                    PhoneData.answer(context, sender, in);
                    break;
                case PhoneActions.EXECUTE:
                    PhoneActions.answer(context, sender, in);
                    break;
                case PhoneIntents.OPEN_YOUTUBE:
                    // The message carries one UTF string, the video id, appended to the watch URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + in.readUTF()));
                    // The context is the application context given by init, not an activity, so
                    // starting an activity needs a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
            }
        }

        @Override
        public void onChannelOpened(String nodeId, String path, com.jalnetra.wearlibrary.wear.connection.Connection.ChannelInputStream in, com.jalnetra.wearlibrary.wear.connection.Connection.ChannelOutputStream out) {
        }
    }
}
