// Stand-in for guava's HostAndPort as littleproxy 1.1.2 calls it: its getHostText left guava after
// version 21, and Robolectric needs a newer guava. Only the members littleproxy calls.
package com.google.common.net;

public final class HostAndPort {
    private final String host;
    private final int port;

    private HostAndPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static HostAndPort fromParts(String host, int port) {
        return new HostAndPort(host, port);
    }

    /** "host", "host:port", "[v6 address]" or "[v6 address]:port". */
    public static HostAndPort fromString(String hostPortString) {
        String host = hostPortString;
        String port = null;
        if (hostPortString.startsWith("[")) {
            int close = hostPortString.indexOf(']');
            host = hostPortString.substring(1, close);
            if (hostPortString.startsWith(":", close + 1)) {
                port = hostPortString.substring(close + 2);
            }
        } else if (hostPortString.indexOf(':') >= 0 && hostPortString.indexOf(':') == hostPortString.lastIndexOf(':')) {
            host = hostPortString.substring(0, hostPortString.indexOf(':'));
            port = hostPortString.substring(hostPortString.indexOf(':') + 1);
        }
        // Guava rejects a port outside 0 to 65535 with IllegalArgumentException; this stub keeps
        // any int that parses.
        return new HostAndPort(host, port == null ? -1 : Integer.parseInt(port));
    }

    public String getHostText() {
        return host;
    }

    public int getPort() {
        if (port < 0) {
            throw new IllegalStateException("No port in " + host);
        }
        return port;
    }

    public int getPortOrDefault(int defaultPort) {
        return port < 0 ? defaultPort : port;
    }

    @Override
    public String toString() {
        String text = host.indexOf(':') >= 0 ? "[" + host + "]" : host;
        return port < 0 ? text : text + ":" + port;
    }
}
