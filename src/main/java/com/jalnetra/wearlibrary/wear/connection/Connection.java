/*
 * Wraps a DataLayer node: the constructor registers a listener whose events go to every protocol,
 * and sendMessage serialises a message through a MessageDataProvider and passes the bytes to
 * DataLayer. Protocols are created by reflection, once per connection, via protocol, and each gets
 * the connection back in init so it can reply. The static helpers use one watch-node connection
 * per application; the phone's Connection keeps the phone-node one the same way.
 */
package com.jalnetra.wearlibrary.wear.connection;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import datalayer.DataLayer;

/**
 * One node's end of the link between the watch and the phone. The static methods are the watch's
 * end; the phone's end is a Connection of the phone node (see the phone's Connection).
 */
public class Connection {
    /**
     * Implementations need a no-argument constructor, since protocol creates them by reflection;
     * every callback reaches every protocol, which picks its own paths.
     */
    public interface Protocol {
        void init(Context context, Connection sender);

        void onConnected();

        void onDisconnected();

        void onMessageReceived(String nodeId, String path, MessageInputStream in) throws Exception;

        void onChannelOpened(String nodeId, String path, ChannelInputStream in, ChannelOutputStream out) throws Exception;
    }

    public interface MessageDataProvider {
        void fillData(MessageOutputStream stream) throws IOException;
    }

    /**
     * Each protocol gets its own stream over the same array, so each reads the message from the
     * start.
     */
    public static class MessageInputStream extends DataInputStream {
        public MessageInputStream(byte[] data) {
            super(new ByteArrayInputStream(data));
        }

        public Serializable readObject() throws IOException, ClassNotFoundException {
            // The length prefix written by writeObject says how many bytes hold the serialised
            // object.
            byte[] data = new byte[readInt()];
            readFully(data);
            return (Serializable) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        }
    }

    public static class MessageOutputStream extends DataOutputStream {
        public MessageOutputStream(OutputStream out) {
            super(out);
        }

        /**
         * The object is serialised to a buffer first, then written as an int length and the bytes,
         * so readObject reads exactly that much and what follows in the message stays readable.
         */
        public void writeObject(Serializable object) throws IOException {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(data);
            out.writeObject(object);
            out.close();
            writeInt(data.size());
            write(data.toByteArray());
        }
    }

    public static class ChannelInputStream extends DataInputStream {
        public ChannelInputStream(InputStream in) {
            super(in);
        }
    }

    public static class ChannelOutputStream extends DataOutputStream {
        public ChannelOutputStream(OutputStream out) {
            super(out);
        }
    }

    /** The watch's end of each application; a process has one, but a host may start several in turn. */
    private static final Map<Context, Connection> watches = new WeakHashMap<>();

    private final Context context;
    private final String node;
    private final String peer;
    /**
     * Insertion order is kept, so events reach protocols in the order they were first requested.
     */
    private final Map<Class<?>, Protocol> protocols = new LinkedHashMap<>();

    public Connection(Context context, String node, String peer) {
        // Only the application context is kept, and it is what each protocol's init receives.
        this.context = context.getApplicationContext();
        this.node = node;
        this.peer = peer;
        DataLayer.setListener(node, context, new DataLayer.Listener() {
            @Override
            public void onPeerConnected(String nodeId) {
                // protocols() returns a copy taken under the lock, so a protocol created during
                // dispatch doesn't break the loop.
                for (Protocol protocol : protocols()) {
                    protocol.onConnected();
                }
            }

            @Override
            public void onPeerDisconnected(String nodeId) {
                for (Protocol protocol : protocols()) {
                    protocol.onDisconnected();
                }
            }

            @Override
            public void onMessageReceived(String nodeId, String path, byte[] data) {
                for (Protocol protocol : protocols()) {
                    // Failures are caught per protocol, so one throwing handler doesn't stop the
                    // others seeing the message.
                    try {
                        protocol.onMessageReceived(nodeId, path, new MessageInputStream(data));
                    } catch (Exception e) {
                        Log.e("Connection", "Message " + path + " failed", e);
                    }
                }
            }

            @Override
            public void onChannelOpened(String nodeId, String path, InputStream in, OutputStream out) {
                for (Protocol protocol : protocols()) {
                    try {
                        protocol.onChannelOpened(nodeId, path, new ChannelInputStream(in), new ChannelOutputStream(out));
                    } catch (Exception e) {
                        Log.e("Connection", "Channel " + path + " failed", e);
                    }
                }
            }
        });
    }

    /** The watch's end, made for this application on first use. */
    static synchronized Connection watch(Context context) {
        // Keyed by application context like the phone's map, so one app shares one watch-node
        // connection and its listener.
        Connection watch = watches.get(context.getApplicationContext());
        if (watch == null) {
            watches.put(context.getApplicationContext(), watch = new Connection(context, DataLayer.WATCH, DataLayer.PHONE));
        }
        return watch;
    }

    public static <T> T get(Context context, Class<T> protocolClass) {
        return watch(context).protocol(protocolClass);
    }

    public static void send(Context context, String path, String... values) {
        watch(context).sendMessage(path, values);
    }

    public static void send(Context context, String path, MessageDataProvider provider) {
        watch(context).sendMessage(path, provider);
    }

    /** This node's one instance of the protocol, created and init-ed on first use. */
    public synchronized <T> T protocol(Class<T> protocolClass) {
        Protocol protocol = protocols.get(protocolClass);
        if (protocol == null) {
            try {
                protocol = (Protocol) protocolClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // Thrown when the class has no usable no-argument constructor or the constructor
                // fails; a class that isn't a Protocol fails the cast above with
                // ClassCastException instead.
                throw new IllegalArgumentException(protocolClass + " is no protocol", e);
            }
            // Stored before init, so a protocol that asks for its own class from init gets itself
            // rather than a second instance.
            protocols.put(protocolClass, protocol);
            protocol.init(context, this);
            // A protocol added while the peer is already connected gets onConnected at once, since
            // the listener's event came before it existed.
            if (isPeerConnected()) {
                protocol.onConnected();
            }
        }
        return protocolClass.cast(protocol);
    }

    private synchronized ArrayList<Protocol> protocols() {
        return new ArrayList<>(protocols.values());
    }

    public boolean isPeerConnected() {
        return DataLayer.isConnected(peer, context);
    }

    /** Sends the strings to the other node; false when it is not connected. */
    public boolean sendMessage(String path, final String... values) {
        return sendMessage(path, new MessageDataProvider() {
            @Override
            public void fillData(MessageOutputStream stream) throws IOException {
                // Written with writeUTF, so the reader takes the strings back in the same order
                // with readUTF; a string over 65535 encoded bytes throws here, which makes the
                // send return false.
                for (String value : values) {
                    stream.writeUTF(value);
                }
            }
        });
    }

    /** Sends to the other node; false when it is not connected. */
    public boolean sendMessage(String path, MessageDataProvider provider) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            MessageOutputStream stream = new MessageOutputStream(data);
            provider.fillData(stream);
            stream.flush();
        } catch (IOException e) {
            // A failing provider is logged and nothing is sent.
            Log.e("Connection", "Message " + path + " not written", e);
            return false;
        }
        // node and peer name this end and the other, e.g. WATCH then PHONE for the watch's end.
        return DataLayer.sendMessage(context, node, peer, path, data.toByteArray());
    }
}
