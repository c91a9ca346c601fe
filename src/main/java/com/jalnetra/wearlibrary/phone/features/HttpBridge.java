/*
 * start records the port and registers the protocol on the phone's connection; after that each
 * matching channel opens a new socket. Two copies run at once: a new thread moves the socket's
 * replies to the watch and closes the channel when the socket ends, while the calling thread moves
 * the watch's bytes into the socket.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.util.Log;

import com.jalnetra.wearlibrary.phone.connection.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Joins each channel that the watch opens on PATH to a socket on 127.0.0.1:port, such as the
 * proxy server's, and copies the bytes both ways.
 */
public class HttpBridge implements com.jalnetra.wearlibrary.wear.connection.Connection.Protocol {
    public static final String PATH = "/http_bridge";

    /**
     * Static, so every instance uses the port of the last start call; it is 0 until then.
     */
    private static int port;

    public static void start(Context context, int port) {
        HttpBridge.port = port;
        Connection.add(context, HttpBridge.class);
    }

    @Override
    public void init(Context context, com.jalnetra.wearlibrary.wear.connection.Connection sender) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onMessageReceived(String nodeId, String path, com.jalnetra.wearlibrary.wear.connection.Connection.MessageInputStream in) {
    }

    @Override
    public void onChannelOpened(String nodeId, String path, com.jalnetra.wearlibrary.wear.connection.Connection.ChannelInputStream in, final com.jalnetra.wearlibrary.wear.connection.Connection.ChannelOutputStream out) throws Exception {
        // Every protocol sees every channel, so other paths are left alone.
        if (!PATH.equals(path)) {
            return;
        }
        final Socket socket = new Socket("127.0.0.1", port);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(socket.getInputStream(), out);
                } catch (IOException e) {
                    Log.d("HttpBridge", "Socket closed", e);
                } finally {
                    close(out);
                }
            }
        }, "HttpBridge").start();
        try {
            copy(in, socket.getOutputStream());
            // Half-close only: the server sees end of input but can still send its reply to the
            // other thread.
            socket.shutdownOutput();
        } catch (IOException e) {
            close(socket);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Each chunk is flushed at once, since either side may wait for a reply before sending
        // more; read returns -1 at end of stream.
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            Log.d("HttpBridge", "Close failed", e);
        }
    }
}
