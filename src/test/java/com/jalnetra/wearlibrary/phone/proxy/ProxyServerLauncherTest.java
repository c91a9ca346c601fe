/*
 * Checks the proxy that ProxyServerLauncher starts. With no upstream set, it forwards a plain HTTP
 * request to its target. Once the http.proxy system properties name an upstream, it sends the
 * request through that proxy. It also sends a CONNECT on to the HTTPS proxy named by the
 * https.proxy properties. Two JDK HttpServers answer with fixed bodies, so the reply shows which
 * way the request went. The finally block clears the properties and stops the servers, because
 * system properties outlive the test.
 */
package com.jalnetra.wearlibrary.phone.proxy;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyServerLauncherTest {
    /**
     * Binding to port 0 lets the OS pick a free port, which the caller reads from getAddress().
     * Every request gets the fixed answer with status 200 and its exact length.
     */
    private static HttpServer serve(String answer) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * Sends an absolute-form GET, as a client does to a proxy. It then reads header lines up to
     * the blank line and takes the body size from Content-Length; if that header is missing, the
     * length stays 0 and the body is empty.
     */
    private static String get(int proxyPort, int serverPort) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", proxyPort)) {
            // A 10-second read timeout keeps a silent proxy from hanging the test.
            socket.setSoTimeout(10000);
            String target = "127.0.0.1:" + serverPort;
            socket.getOutputStream().write(("GET http://" + target + "/page HTTP/1.1\r\nHost: " + target + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            int length = 0;
            for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    // The prefix "content-length:" is 15 characters long, so what follows it is
                    // the number.
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            char[] body = new char[length];
            in.read(body);
            return new String(body);
        }
    }

    @Test
    public void carriesRequestsDirectlyOrThroughTheChainedProxy() throws Exception {
        HttpServer target = serve("direct");
        HttpServer upstream = serve("upstream");
        // PhoneApplication has started it on this port; a second start changes nothing.
        int port = 45638;
        ProxyServerLauncher.start(RuntimeEnvironment.getApplication(), port);
        try {
            assertEquals("direct", get(port, target.getAddress().getPort()));

            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + upstream.getAddress().getPort());
            // The target is the same as before, so getting "upstream" back shows the request went
            // through the chained proxy.
            assertEquals("upstream", get(port, target.getAddress().getPort()));

            // A secure page's tunnel goes to the HTTPS proxy.
            try (ServerSocket secureUpstream = new ServerSocket(0);
                 Socket browser = new Socket("127.0.0.1", port)) {
                System.setProperty("https.proxyHost", "127.0.0.1");
                System.setProperty("https.proxyPort", "" + secureUpstream.getLocalPort());
                browser.getOutputStream().write("CONNECT www.example.com:443 HTTP/1.1\r\nHost: www.example.com:443\r\n\r\n".getBytes("UTF-8"));
                secureUpstream.setSoTimeout(10000);
                // accept waits up to 10 seconds for the proxy to open the tunnel. The first line
                // the proxy forwards must be the browser's CONNECT line, unchanged.
                try (Socket tunnel = secureUpstream.accept()) {
                    assertEquals("CONNECT www.example.com:443 HTTP/1.1", new BufferedReader(new InputStreamReader(tunnel.getInputStream(), "UTF-8")).readLine());
                }
            }
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            target.stop(0);
            upstream.stop(0);
        }
    }
}
