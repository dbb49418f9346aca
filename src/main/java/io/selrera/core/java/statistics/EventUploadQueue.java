/*
 * Buffers statistics events in memory and sends them as one JSON array over HTTPS. enqueue adds
 * events up to maxSize and notifies listeners. Reaching flushThreshold, or calling flush, triggers
 * upload, which allows at most one attempt per minute. upload snapshots and clears the buffer,
 * then posts a runnable to the UI thread through Threads that serializes and sends the batch. On
 * success the batch is reported removed; on failure it is put back into the buffer. Every path
 * that touches events or listeners locks on the queue instance, including the posted runnable.
 */
package io.selrera.core.java.statistics;

import com.google.api.client.http.AbstractHttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.common.base.Function;
import com.google.gson.JsonArray;

import io.selrera.core.java.http.HttpClient;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.URIBuilder;
import io.selrera.statistics.events.Event;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventUploadQueue implements EventSink {
    private static final Logger logger = LoggerFactory.getLogger(EventUploadQueue.class);

    /**
     * Cap on buffered events; enqueue discards anything past it.
     */
    private final int maxSize;
    /**
     * Buffer size that makes enqueue start an upload. If it is larger than maxSize, the buffer can
     * never reach it, and only flush sends.
     */
    private final int flushThreshold;
    private final List<Event> events;
    private final Map<String, Listener> listeners;
    /**
     * Start time of the most recent upload attempt, or null before the first one; drives the
     * one-minute throttle.
     */
    private DateTime lastUploadTime;

    public EventUploadQueue(int maxSize, int flushThreshold) {
        this.maxSize = maxSize;
        this.flushThreshold = flushThreshold;
        this.events = new ArrayList<>();
        this.listeners = new HashMap<>();
        this.lastUploadTime = null;
    }

    @Override
    public synchronized void enqueue(Event event) {
        // When the buffer is full, the event is dropped and no listener hears about it.
        if (events.size() < maxSize) {
            events.add(event);
            for (Listener listener : listeners.values()) {
                listener.onEventAdded(event);
            }
        }
        // This check also runs for a dropped event, so a full buffer retries the upload on every
        // enqueue. With maxSize 100 and threshold 50, the 50th event triggers the send.
        if (events.size() >= flushThreshold) {
            upload();
        }
    }

    @Override
    public synchronized void flush() {
        // Skipping an empty buffer avoids stamping lastUploadTime for nothing, which would hold
        // back a real upload for a minute.
        if (events.size() > 0) {
            upload();
        }
    }

    private synchronized void upload() {
        // Skip the upload if the previous one started too recently
        if (lastUploadTime != null && lastUploadTime.isAfter(DateTime.now().minusMinutes(1))) {
            logger.debug("startUpload: to recent upload");
            if (lastUploadTime.isAfter(DateTime.now())) {
                // The last upload time lies after the current time (clock set back); reset it so a later call can upload.
                lastUploadTime = null;
            }
            return;
        }
        // Stamped before sending, so the throttle counts from the start of the attempt whether it
        // succeeds or fails.
        lastUploadTime = DateTime.now();
        logger.info("startUpload: uploading " + events.size() + " events");
        // The copy goes to the sender and the buffer is emptied, so events enqueued during the
        // send land in the fresh list and are not touched by delete.
        final List<Event> batch = new ArrayList<>(events);
        events.clear();

        // upload only prepares the batch under the lock; the serialization and the HTTP call run
        // later on the UI thread.
        Threads.getInstance().postToUi(new Runnable() {
            // Called only after a send that threw no exception; reports each batch event as
            // removed while holding the queue lock.
            private void delete() {
                synchronized (EventUploadQueue.this) {
                    for (Event event : batch) {
                        for (Listener listener : listeners.values()) {
                            listener.onEventRemoved(event);
                        }
                    }
                }
            }

            // Runs after a failed send. Events return to the queue until maxSize is reached; any
            // further ones are dropped and reported as removed. Returned events fire no
            // onEventAdded, because listeners already saw them.
            private void requeue() {
                synchronized (EventUploadQueue.this) {
                    List<Event> toDelete = new ArrayList<>();
                    // Example: with maxSize 10, 8 newer events buffered and a batch of 5, the
                    // first 2 go back and the other 3 are reported removed.
                    for (Event event : batch) {
                        if (events.size() < maxSize) {
                            events.add(event);
                        } else {
                            toDelete.add(event);
                        }
                    }
                    for (Event event : toDelete) {
                        for (Listener listener : listeners.values()) {
                            listener.onEventRemoved(event);
                        }
                    }
                }
            }

            @Override
            public void run() {
                try {
                    String urlString = URIBuilder.getInstance().newBuilder().setScheme("https").setHost("statistics.example:443").setPath("/api/v1/statistics").build().toString();
                    JsonArray json = new JsonArray();
                    for (Event event : batch) {
                        // An event whose toJson throws is logged and left out of the body, but it
                        // stays in the batch, so delete still reports it removed after a good
                        // send.
                        try {
                            json.add(event.toJson());
                        } catch (Exception e) {
                            logger.error("startUpload", e);
                        }
                    }
                    // The array is serialized once; writeTo writes it as UTF-8 bytes each time the
                    // content is written.
                    final String body = json.toString();
                    AbstractHttpContent content = new AbstractHttpContent("application/json") {
                        @Override
                        public void writeTo(OutputStream out) throws IOException {
                            out.write(body.getBytes("UTF-8"));
                        }
                    };
                    try {
                        // The Function adds the statistics key header to the request before it
                        // goes out. delete runs only if send returns normally.
                        HttpClient.send(urlString, content, new Function<HttpRequest, Void>() {
                            @Override
                            public Void apply(HttpRequest request) {
                                request.getHeaders().set("Flic-Statistics-Key", "STATISTICS_KEY_PLACEHOLDER");
                                return null;
                            }
                        });
                        delete();
                    } catch (IOException e) {
                        logger.error("startUpload", e);
                        requeue();
                    }
                } catch (Exception e) {
                    logger.error("startUpload", e);
                    requeue();
                }
                logger.info("startUpload: upload completed successfully");
            }
        });
    }
}
