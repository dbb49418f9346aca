/*
 * Checks that EventUploadQueue posts a full batch of events as one JSON array and then holds the
 * next full batch for a while. A loopback HttpServer records each request as one line: method,
 * path, key header and body. InlineThreads runs posted work on the calling thread, so a request is
 * visible as soon as enqueue returns. LoopbackUris points every built URI at the server's port and
 * keeps only the path. Both are installed as global instances before the queue is created, and the
 * server is stopped after each test.
 */
package io.selrera.core.java.statistics;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.URIBuilder;
import io.selrera.core.service.Service2;
import io.selrera.statistics.events.DeviceInfo;
import io.selrera.statistics.events.flic.FlicEvent;
import io.selrera.statistics.events.flic.action.ActionExecutedEvent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;

public class EventUploadQueueTest {
    /**
     * The server is created in the test and stopped in stop().
     */
    private HttpServer server;

    /** Runs posted work at once, so an upload has finished when enqueue returns. */
    static class InlineThreads extends Threads {
        /**
         * schedule, postDelayed and submit throw UnsupportedOperationException. Only execute,
         * postToUi and postToBackground do work, and they run it immediately.
         */
        @Override public Future<?> schedule(Runnable r, long ms) { throw new UnsupportedOperationException(); }
        @Override public void postDelayed(Runnable r, long ms) { throw new UnsupportedOperationException(); }
        @Override public Future<?> submit(Runnable r) { throw new UnsupportedOperationException(); }
        @Override public void execute(Runnable r) { r.run(); }
        @Override public void postToUi(Runnable r) { r.run(); }
        @Override public void postToBackground(Runnable r) { r.run(); }
        /**
         * getDependencies returns null and initialize does nothing. These objects are installed
         * directly through setInstance.
         */
        @Override public Set<? extends ServiceType> getDependencies() { return null; }
        @Override public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
    }

    /** Points every URL at the loopback stand-in; keeps the path (the builder's setPath argument). */
    static class LoopbackUris extends URIBuilder {
        final int port;
        LoopbackUris(int port) { this.port = port; }
        @Override public Set<? extends ServiceType> getDependencies() { return null; }
        @Override public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) { }
        @Override public Builder newBuilder() {
            return new Builder() {
                // The path starts empty and build appends it to the fixed host and port, so a
                // builder that never calls setPath points at the server root. Scheme, host, port
                // and query are ignored.
                String path = "";
                @Override public URI build() { return URI.create("http://127.0.0.1:" + port + path); }
                @Override public Builder addQuery(String key, String value) { return this; }
                @Override public Builder setScheme(String scheme) { return this; }
                @Override public Builder setHost(String authority) { return this; }
                @Override public Builder setPath(String path) { this.path = path; return this; }
                @Override public Builder setPort(int port) { return this; }
            };
        }
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static ActionExecutedEvent event(String type) {
        // Device, app and session info are fixed. Only the action type varies, so the entries in a
        // batch can be told apart.
        return new ActionExecutedEvent(new DeviceInfo("v", "android", "m", "x"), new FlicEvent.AppInfo("1.0"),
                new FlicEvent.SessionInfo("session"), new ActionExecutedEvent.ActionData(type));
    }

    @Test
    public void aFullBatchIsPostedAsOneJsonArrayAndTheNextWaits() throws Exception {
        final List<String> requests = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // The body goes last on the line, so the split(" ", 4) below keeps the JSON whole even
            // if it contains spaces.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("Flic-Statistics-Key") + " " + body.toString("UTF-8"));
            // A length of -1 sends a response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        Threads.setInstance(new InlineThreads());
        URIBuilder.setInstance(new LoopbackUris(server.getAddress().getPort()));

        // With these arguments, the first enqueue posts nothing and the second posts both events.
        EventUploadQueue queue = new EventUploadQueue(10, 2);
        queue.enqueue(event("SOUND"));
        assertEquals(0, requests.size());
        queue.enqueue(event("LIGHT"));
        assertEquals(1, requests.size());

        String[] parts = requests.get(0).split(" ", 4);
        assertEquals("POST", parts[0]);
        assertEquals("/api/v1/statistics", parts[1]);
        // The key header is compared exactly as the queue sends it.
        assertEquals("STATISTICS_KEY_PLACEHOLDER", parts[2]);
        JsonArray batch = JsonParser.parseString(parts[3]).getAsJsonArray();
        assertEquals(2, batch.size());
        JsonObject first = batch.get(0).getAsJsonObject();
        assertEquals("ACTION_EXECUTED", first.get("event_type").getAsString());
        assertEquals(5, first.getAsJsonObject("meta").get("version").getAsInt());
        assertEquals("SOUND", first.getAsJsonObject("data").get("type").getAsString());
        assertEquals("LIGHT", batch.get(1).getAsJsonObject().getAsJsonObject("data").get("type").getAsString());

        // Within a minute of an upload, a full batch stays queued.
        queue.enqueue(event("A"));
        queue.enqueue(event("B"));
        // Even an explicit flush posts nothing, so the request count stays at 1.
        queue.flush();
        assertEquals(1, requests.size());
    }
}
