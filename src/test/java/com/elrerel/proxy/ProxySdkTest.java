/*
 * Checks that ProxySdk opens an HttpURLConnection through a given HTTP proxy and a socket to the
 * server when given an empty proxy host and port 0. It also checks that setWebViewProxy writes the
 * four http and https proxy system properties.
 */
package com.elrerel.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.WebView;

import com.elrerel.TestServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxySdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void connectionsGoThroughTheGivenProxyOrDirect() throws Exception {
        // try-with-resources closes both servers, since TestServer is AutoCloseable.
        try (TestServer server = new TestServer(); TestServer proxy = new TestServer().answer("/page", 200, "via proxy")) {
            HttpURLConnection conn = ProxySdk.getInstance().getProxyHttpUrlConnection(new URL(server.url("/page")), "127.0.0.1", proxy.port());
            InputStream in = conn.getInputStream();
            assertEquals("via proxy", new String(in.readAllBytes()));
            in.close();
            // The proxy logged the absolute target URL and the target logged nothing, so the reply
            // came through the proxy.
            assertEquals("GET " + server.url("/page"), proxy.requests.get(0));
            assertTrue(server.requests.isEmpty());

            // An empty proxy host with port 0 is expected to connect straight to the server.
            Socket socket = ProxySdk.getInstance().getProxySocket("127.0.0.1", server.port(), "", 0, 1000);
            assertTrue(socket.isConnected());
            socket.close();
        }
    }

    @Test
    public void setWebViewProxyPointsTheAppsProxySettingsAtTheHost() {
        try {
            // These properties are JVM-wide, so finally clears them to keep other tests'
            // connections direct.
            assertTrue(ProxySdk.setWebViewProxy(app, new WebView(app), "127.0.0.1", 8888, app.getClass().getName()));
            assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
            assertEquals("8888", System.getProperty("http.proxyPort"));
            assertEquals("127.0.0.1", System.getProperty("https.proxyHost"));
            assertEquals("8888", System.getProperty("https.proxyPort"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
