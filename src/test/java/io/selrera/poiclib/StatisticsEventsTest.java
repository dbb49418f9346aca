/*
 * Checks that each statistics event kind survives conversion to JSON and back, and that
 * BatchUploadQueue posts stored events and then drops or keeps their rows depending on the
 * server's answer. Before each test an HttpServer on the loopback interface gets a free port, and
 * HttpRequest.serverOverride points requests at it. A HandlerThread is also started, and its
 * looper runs the queue's work. The server records every request in received and answers with the
 * current status, so a test picks success or failure by setting status before it fills a queue.
 * After each test the override is cleared, the server stopped and the thread quit.
 */
package io.selrera.poiclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Statistics events survive a trip through their JSON form, and the queue uploads them in one batch
 * to the statistics server (a loopback stand-in here), dropping the stored rows once the server
 * took them and keeping them when it failed.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsEventsTest {

    /**
     * Shared by every event built here, so only the per-kind data differs between events.
     */
    private static final Event.Platform PLATFORM = new Event.Platform("android", "15", "Pixel", "Google");
    private static final PoicEvent.LibInfo LIB = new PoicEvent.LibInfo("1");

    private HttpServer server;
    /**
     * Each entry is the statistics key header, one space, then the raw body. It is filled on the
     * server's thread and read with a timed poll on the test thread.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Volatile because the test thread writes it and the server thread reads it. 200 gives the
     * success body; any other code is sent with the error body.
     */
    private volatile int status = 200;
    private HandlerThread thread;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building the override
        // URL. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/statistics", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the whole request body into memory before recording it, so received holds
            // complete requests only.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // Tests split this at the first space, which works because the expected key contains
            // no space.
            received.add(exchange.getRequestHeaders().getFirst("Flic-Statistics-Key") + " " + body.toString("UTF-8"));
            byte[] answer = (status == 200 ? "{\"success\":true}" : "{\"code\":1,\"error\":\"down\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The content length is the exact byte count of the answer, so the client can read the
            // JSON without waiting for the connection to close.
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // The override is static and shared, so stopServer resets it to null; otherwise later
        // tests would still call a stopped server.
        HttpRequest.serverOverride = "http://127.0.0.1:" + server.getAddress().getPort();
        // Gives the queue a looper of its own, so uploads and database work run off the test
        // thread; that is why tests poll rather than check at once.
        thread = new HandlerThread("statistics");
        thread.start();
    }

    @After
    public void stopServer() {
        HttpRequest.serverOverride = null;
        server.stop(0);
        thread.quit();
    }

    /**
     * Thirteen events, one per kind; some carry null fields, so those paths are covered too.
     * Positions matter: index 1 is the button click and subList(8, 11) gives the three software
     * update events.
     */
    private static List<Event> oneOfEachKind() {
        return Arrays.<Event>asList(
                new StartEvent(PLATFORM, LIB, new StartEvent.StartEventParser()),
                new ButtonClickEvent(PLATFORM, LIB, new ButtonClickEvent.ButtonClickData("HOLD", "80:E4:DA:00:00:01", 21)),
                new ButtonDiscoveredEvent(PLATFORM, LIB, new ButtonDiscoveredEvent.ButtonDiscoveredData("80:E4:DA:00:00:01", 21, -60, true)),
                new ButtonConnectedEvent(PLATFORM, LIB, new ButtonConnectedEvent.ButtonConnectedData("80:E4:DA:00:00:01", null)),
                new ButtonReadyEvent(PLATFORM, LIB, new ButtonReadyEvent.ButtonReadyData("80:E4:DA:00:00:01", 21)),
                new ButtonDisconnectedEvent(PLATFORM, LIB, new ButtonDisconnectedEvent.ButtonDisconnectedData("80:E4:DA:00:00:01", 21, 13)),
                new ButtonConnectionFailedEvent(PLATFORM, LIB, new ButtonConnectionFailedEvent.ButtonConnectionFailedData("80:E4:DA:00:00:01", 21, -5)),
                new BootCounterUpdatedEvent(PLATFORM, LIB, new BootCounterUpdatedEvent.BootCounterUpdatedData("80:E4:DA:00:00:01", 21, 4, 5)),
                new SoftwareUpdateInitiatedEvent(PLATFORM, LIB, new SoftwareUpdateInitiatedEvent.SoftwareUpdateInitiatedData("80:E4:DA:00:00:01", 21, 30)),
                new SoftwareUpdateCompletedEvent(PLATFORM, LIB, new SoftwareUpdateCompletedEvent.SoftwareUpdateCompletedData("80:E4:DA:00:00:01", 21, 30)),
                new SoftwareUpdateFailedEvent(PLATFORM, LIB, new SoftwareUpdateFailedEvent.SoftwareUpdateFailedData("80:E4:DA:00:00:01", 21, 30, 27)),
                new BatteryLogSampleEvent(PLATFORM, LIB, new BatteryLogSampleEvent.BatteryLogSampleData("80:E4:DA:00:00:01", null, new Integer[]{200, 199}, 7)),
                new ButtonCrashEvent(PLATFORM, LIB, new ButtonCrashEvent.ButtonCrashData("80:E4:DA:00:00:01", 21, "DEADBEEF")));
    }

    @Test
    public void everyEventKindRoundTripsThroughJson() {
        // Class, uuid and timestamp are checked directly. Comparing the re-serialized string then
        // checks every other field, nulls included, since it only matches if fromJson kept all of
        // them.
        for (Event event : oneOfEachKind()) {
            String json = event.toJson().toString();
            Event back = Event.fromJson(JsonParser.parseString(json).getAsJsonObject());
            assertEquals(event.getClass(), back.getClass());
            assertEquals(event.uuid, back.uuid);
            assertEquals(event.timestamp, back.timestamp);
            assertEquals(json, back.toJson().toString());
        }
    }

    @Test
    public void otherVersionsAndKindsAreRejected() {
        JsonObject json = oneOfEachKind().get(1).toJson();
        // addProperty replaces the existing version, so only the version differs from a valid
        // event.
        json.getAsJsonObject("meta").addProperty("version", 4);
        try {
            Event.fromJson(json);
            fail("version 4 accepted");
        } catch (IllegalArgumentException expected) {
        }
        // Setting version 5 back means the second failure can only come from the event type, which
        // is not one of the POIC kinds.
        json.getAsJsonObject("meta").addProperty("version", 5);
        json.addProperty("event_type", Event.Type.APP_START.name());
        try {
            Event.fromJson(json);
            fail("non-POIC type accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Opens a fresh helper on each call; try-with-resources closes both the cursor and the
     * database, so repeated polling leaves no handles open.
     */
    private static int storedRows() {
        StatisticsDbHelper helper = new StatisticsDbHelper(RuntimeEnvironment.getApplication());
        try (SQLiteDatabase db = helper.getReadableDatabase(); Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM events", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Polls every 20 ms for up to 10 s because deletion happens on the handler thread. The final
     * assert reports the actual count if time ran out.
     */
    private static void waitForRows(int expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (storedRows() != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(expected, storedRows());
    }

    private BatchUploadQueue fillQueue() {
        // The test expecting an upload never calls flush, so three enqueued events with these
        // arguments are enough to send a batch on their own.
        BatchUploadQueue queue = new BatchUploadQueue(10, 3);
        queue.open(RuntimeEnvironment.getApplication(), new Handler(thread.getLooper()));
        List<Event> events = oneOfEachKind().subList(8, 11);
        for (Event event : events) {
            // Each event must be accepted; a false would mean the queue refused it before any
            // upload.
            assertTrue(queue.enqueue(event));
        }
        return queue;
    }

    @Test
    public void aFullBatchIsUploadedOnceAndItsRowsDropped() throws Exception {
        fillQueue();
        // poll returns null after 10 s without a request, which makes the following startsWith
        // fail the test.
        String request = received.poll(10, TimeUnit.SECONDS);
        assertTrue(request.startsWith("STATISTICS_KEY_PLACEHOLDER "));
        JsonArray batch = JsonParser.parseString(request.substring(request.indexOf(' ') + 1)).getAsJsonArray();
        List<String> types = new ArrayList<>();
        for (int i = 0; i < batch.size(); i++) {
            types.add(batch.get(i).getAsJsonObject().get("event_type").getAsString());
        }
        // The order of events within the batch is not part of the contract, so types are sorted
        // before comparing.
        types.sort(null);
        assertEquals(Arrays.asList("POIC_SOFTWARE_UPDATE_COMPLETED", "POIC_SOFTWARE_UPDATE_FAILED", "POIC_SOFTWARE_UPDATE_INITIATED"), types);
        waitForRows(0);
    }

    @Test
    public void aBatchTheServerFailsIsKeptForTheNextUpload() throws Exception {
        status = 500;
        fillQueue();
        // This only waits until the failing request has reached the server; the 300 ms sleep then
        // gives the queue time to handle the 500 before rows are counted. A fixed wait is used
        // because the expected state is no change.
        received.poll(10, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(3, storedRows());
        // a queue opened later (the next start) reloads the kept rows and sends them again
        status = 200;
        // A new queue on the same database finds the three kept rows. flush sends them even though
        // nothing new was enqueued.
        BatchUploadQueue next = new BatchUploadQueue(10, 3);
        next.open(RuntimeEnvironment.getApplication(), new Handler(thread.getLooper()));
        next.flush();
        String request = received.poll(10, TimeUnit.SECONDS);
        // Exactly three events, so the kept rows were sent again without duplicates or additions.
        assertEquals(3, JsonParser.parseString(request.substring(request.indexOf(' ') + 1)).getAsJsonArray().size());
        waitForRows(0);
    }
}
