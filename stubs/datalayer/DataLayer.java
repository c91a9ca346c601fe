// Stand-in for the Wear data layer (Google Play services): it joins the watch node and the phone
// node inside one process. Messages (a path and bytes) and channels (stream pairs) go from one
// node's listener to the other's on the main looper, within one application. A node is connected
// while it has a listener of the application and is not disconnected; runs and tests may
// disconnect and reconnect one.
package datalayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class DataLayer {
    public static final String WATCH = "watch";
    public static final String PHONE = "phone";

    public interface Listener {
        void onPeerConnected(String nodeId);

        void onPeerDisconnected(String nodeId);

        void onMessageReceived(String nodeId, String path, byte[] data);

        void onChannelOpened(String nodeId, String path, InputStream in, OutputStream out);
    }

    /** The two ends of a channel as its opener holds them. */
    public static class Channel {
        public final InputStream in;
        public final OutputStream out;

        Channel(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }
    }

    /** application -> node -> listener */
    private static final Map<Context, Map<String, Listener>> listeners = new WeakHashMap<>();
    private static final Set<String> disconnected = new HashSet<>();

    public static synchronized void setListener(String node, Context context, Listener listener) {
        Map<String, Listener> nodes = listeners.get(context.getApplicationContext());
        if (nodes == null) {
            listeners.put(context.getApplicationContext(), nodes = new HashMap<>());
        }
        nodes.put(node, listener);
        if (isConnected(node, context)) {
            notifyPeers(nodes, node, true);
        }
    }

    /** True when the node runs a listener of the context's application and is not disconnected. */
    public static synchronized boolean isConnected(String node, Context context) {
        Map<String, Listener> nodes = listeners.get(context.getApplicationContext());
        return !disconnected.contains(node) && nodes != null && nodes.containsKey(node);
    }

    public static synchronized void setConnected(String node, boolean connected) {
        if (connected ? disconnected.remove(node) : disconnected.add(node)) {
            for (Map<String, Listener> nodes : listeners.values()) {
                if (nodes.containsKey(node)) {
                    notifyPeers(nodes, node, connected);
                }
            }
        }
    }

    private static void notifyPeers(Map<String, Listener> nodes, final String node, final boolean connected) {
        for (final Map.Entry<String, Listener> peer : nodes.entrySet()) {
            if (!peer.getKey().equals(node)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected) {
                            peer.getValue().onPeerConnected(node);
                        } else {
                            peer.getValue().onPeerDisconnected(node);
                        }
                    }
                });
            }
        }
    }

    /** Delivers the message on the main looper; false when either node is not connected to the sender's application. */
    public static synchronized boolean sendMessage(Context context, final String from, String to, final String path, final byte[] data) {
        final Listener listener = connectedPeer(context, from, to);
        if (listener == null) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onMessageReceived(from, path, data);
            }
        });
        return true;
    }

    /** Opens a channel to the other node, whose listener gets its ends on a thread of its own. */
    public static synchronized Channel openChannel(Context context, final String from, String to, final String path) throws IOException {
        final Listener listener = connectedPeer(context, from, to);
        if (listener == null) {
            throw new IOException("Node " + to + " is not connected");
        }
        final Pipe toPeer = new Pipe();
        final Pipe fromPeer = new Pipe();
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onChannelOpened(from, path, toPeer.in, fromPeer.out);
            }
        }, "DataLayer channel " + path).start();
        return new Channel(fromPeer.in, toPeer.out);
    }

    private static Listener connectedPeer(Context context, String from, String to) {
        return isConnected(from, context) && isConnected(to, context) ? listeners.get(context.getApplicationContext()).get(to) : null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One direction of a channel: what is written to out is read from in; closing out ends in. */
    private static class Pipe {
        private final LinkedBlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
        private byte[] current = new byte[0];
        private int position;

        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                if (len > 0) {
                    chunks.add(Arrays.copyOfRange(b, off, off + len));
                }
            }

            @Override
            public void close() {
                chunks.add(new byte[0]);
            }
        };

        final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                while (current != null && position == current.length) {
                    try {
                        current = chunks.take();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                    position = 0;
                    if (current.length == 0) {
                        current = null;
                    }
                }
                if (current == null) {
                    return -1;
                }
                int n = Math.min(len, current.length - position);
                System.arraycopy(current, position, b, off, n);
                position += n;
                return n;
            }
        };
    }
}
