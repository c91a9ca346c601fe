package com.jalnetra.weartube;

import android.content.Context;

import com.jalnetra.wearlibrary.wear.connection.Connection;

import java.util.ArrayList;
import java.util.List;

/** A protocol that notes the paths of the messages that arrive at its node, for the starts to print. */
public class NodeLog implements Connection.Protocol {
    public final List<String> received = new ArrayList<>();

    @Override
    public void init(Context context, Connection sender) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onMessageReceived(String nodeId, String path, Connection.MessageInputStream in) {
        received.add(path);
    }

    @Override
    public void onChannelOpened(String nodeId, String path, Connection.ChannelInputStream in, Connection.ChannelOutputStream out) {
    }
}
