package com.elrerel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The tests' HTTP server on 127.0.0.1: answers each path as set, honours Range and records what it
 * was asked, as "METHOD uri range" with the body in bodies.
 */
public class TestServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Integer> statuses = new HashMap<String, Integer>();
    private final Map<String, byte[]> bodies = new HashMap<String, byte[]>();
    /**
     * Synchronized lists, because the cached pool serves requests on several threads while test
     * code reads them.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

    public TestServer() throws IOException {
        // Port 0 lets the system choose a free port, which port() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at / catches every path; handle looks up the path without its query.
        server.createContext("/", this::handle);
        // A cached pool lets several requests be served at once, such as the two ranged parts of
        // one download.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public TestServer answer(String path, int status, String body) {
        return answer(path, status, body.getBytes());
    }

    /**
     * Synchronized with the lookup in handle so a test can change a path's reply while requests
     * are in flight; a later call for the same path replaces both status and body.
     */
    public synchronized TestServer answer(String path, int status, byte[] body) {
        statuses.put(path, status);
        bodies.put(path, body);
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (range != null ? " " + range : ""));
        // The body is read for every method, so a GET adds an empty string.
        posted.add(new String(ex.getRequestBody().readAllBytes()));
        Integer status;
        byte[] body;
        synchronized (this) {
            status = statuses.get(ex.getRequestURI().getPath());
            body = bodies.get(ex.getRequestURI().getPath());
        }
        if (status == null) {
            status = 404;
            body = new byte[0];
        } else if (range != null && status == 200) {
            String[] parts = range.substring("bytes=".length()).split("-");
            int from = Integer.parseInt(parts[0]);
            // The end is clamped to the last byte: bytes=2500-5000 on a 5000-byte body gives from
            // 2500 and to 4999, a 2500-byte 206 reply.
            int to = Math.min(Integer.parseInt(parts[1]), body.length - 1);
            body = Arrays.copyOfRange(body, from, to + 1);
            status = 206;
        }
        // Length -1 tells HttpServer there is no body, whereas 0 would mean a chunked body of
        // unknown length.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper until cond holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs every task due on the paused main looper, so work posted from other
            // threads is handled between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Asserting once more after the loop makes a timeout fail the test instead of returning
        // quietly.
        assertTrue(cond.getAsBoolean());
    }

    /** Runs the main looper for the given time, for what must not happen. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
