/*
 * Keeps statistics events in a SQLite table and in a map keyed by row id, and uploads them in
 * batches. open has to run first: it sets the database helper and Handler, reloads stored rows and
 * starts a thread that calls flush every eight hours. enqueue inserts a JSON row and records the
 * event. Hitting flushThreshold, or calling flush, runs upload, which allows one attempt per
 * minute, snapshots and clears the map, and posts the work to the Handler. send posts the HTTP
 * request and maps the response to a status. Network and HTTP errors put the batch back into the
 * map, while other outcomes delete its rows, so rows persist until a final answer arrives.
 */
package io.selrera.poiclib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

class BatchUploadQueue {
    static final ByteUtils.Logger logger = ByteUtils.Logger.forClass(BatchUploadQueue.class);

    private final int maxSize;
    private final int flushThreshold;
    /**
     * Keys are the SQLite row ids, which later let each event's row be deleted after an upload.
     */
    private final Map<Integer, Event> pendingEvents;
    private DateTime lastUploadTime;
    /**
     * Both this and handler are assigned only in open; enqueue, flush and send need them set.
     */
    private StatisticsDbHelper database;
    private Handler handler;

    BatchUploadQueue(int maxSize, int flushThreshold) {
        this.maxSize = maxSize;
        this.flushThreshold = flushThreshold;
        this.pendingEvents = new HashMap<>();
        this.lastUploadTime = null;
    }

    void open(final Context context, final Handler handler) {
        this.database = new StatisticsDbHelper(context);
        this.handler = handler;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            // Loads every stored row, so events that were never sent return after a restart.
            Cursor cursor = db.query("events", new String[]{"id", "json"}, null, null, null, null, null);
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
            // skipped.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    // A row that fails to parse, for example one whose version is not 5, is
                    // skipped but left in the table.
                    try {
                        Integer id = cursor.getInt(cursor.getColumnIndex("id"));
                        String eventString = cursor.getString(cursor.getColumnIndex("json"));
                        Event event = Event.fromJson(new JsonParser().parse(eventString).getAsJsonObject());
                        pendingEvents.put(id, event);
                    } catch (Exception e) {
                        // Ignore
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {
            // Ignore
        }

        // Flush the queue every eight hours
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // 8 * 60 * 60 * 1000 = 28,800,000 ms, which is eight hours. Any exception,
                        // including an interrupt, is swallowed, and the loop keeps running.
                        Thread.sleep(8 * 60 * 60 * 1000);
                        flush();
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            }
        }).start();
    }

    /**
     * Returns true only when the row was inserted and the event recorded; it returns false when
     * the map is full or the insert fails.
     */
    synchronized boolean enqueue(Event event) {
        boolean success = false;
        if (pendingEvents.size() < maxSize) {
            try {
                SQLiteDatabase db = database.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("json", event.toJson().toString());
                // insert returns the new row id, or -1 on failure; the long is narrowed to int to
                // serve as the map key.
                Integer id = (int) db.insert("events", null, values);
                if (id != -1) {
                    pendingEvents.put(id, event);
                    success = true;
                }
            } catch (SQLiteException e) {
                // Ignore
            }
        }
        // Checked even when the event was rejected, so a full queue retries the upload on each
        // enqueue, subject to the one-minute throttle.
        if (pendingEvents.size() >= flushThreshold) {
            upload();
        }
        return success;
    }

    synchronized void flush() {
        if (pendingEvents.size() > 0) {
            upload();
        }
    }

    /**
     * Same throttle as the in-memory queue: a call within a minute of the last attempt returns and
     * leaves the map untouched, and a last time in the future is reset to null.
     */
    private synchronized void upload() {
        // Skip the upload if the previous one started too recently
        if (lastUploadTime != null && lastUploadTime.isAfter(DateTime.now().minusMinutes(1))) {
            if (lastUploadTime.isAfter(DateTime.now())) {
                // The last upload time lies after the current time (clock set back); reset it so a later call can upload.
                lastUploadTime = null;
            }
            return;
        }
        lastUploadTime = DateTime.now();
        // The snapshot keeps the row ids for deletion. Clearing the map means events enqueued
        // during the send form the next batch, while the snapshot's rows stay in the table until
        // delete or requeue acts.
        final Map<Integer, Event> snapshot = new HashMap<>(pendingEvents);
        pendingEvents.clear();

        // Runs on the Handler, and send then posts the request to the same Handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                send(snapshot.values(), new UploadStatisticsResponseHandler() {
                    @Override
                    void onResult(UploadStatisticsStatus status, Boolean success) {
                        // NETWORK and HTTP errors keep the batch for a retry. JSON (400) and AUTH
                        // (401) errors drop it, as does SUCCESS, even when the server's success
                        // flag is false.
                        switch (status) {
                            case UPLOAD_STATISTICS_NETWORK_ERROR:
                                requeue();
                                break;
                            case UPLOAD_STATISTICS_HTTP_ERROR:
                                requeue();
                                break;
                            case UPLOAD_STATISTICS_JSON_ERROR:
                                delete();
                                break;
                            case UPLOAD_STATISTICS_AUTH_ERROR:
                                delete();
                                break;
                            case UPLOAD_STATISTICS_SUCCESS:
                                delete();
                                break;
                        }
                    }

                    // The map was already cleared in upload, so only the table rows remain to be
                    // removed, one delete per id.
                    private void delete() {
                        synchronized (BatchUploadQueue.this) {
                            try {
                                SQLiteDatabase db = database.getWritableDatabase();
                                for (Integer id : snapshot.keySet()) {
                                    db.delete("events", "id = ?", new String[] { id.toString() });
                                }
                            } catch (SQLiteException e) {
                                // Ignore
                            }
                        }
                    }

                    // Returned events keep their existing rows, so nothing is reinserted. Events
                    // past maxSize lose their rows. Example: with maxSize 100, 98 pending and 5 in
                    // the snapshot, 2 come back and 3 rows are deleted.
                    private void requeue() {
                        synchronized (BatchUploadQueue.this) {
                            Map<Integer,Event> pendingDeletion = new HashMap<>();
                            for (Map.Entry<Integer, Event> entry : snapshot.entrySet()) {
                                if (pendingEvents.size() < maxSize) {
                                    pendingEvents.put(entry.getKey(), entry.getValue());
                                } else {
                                    pendingDeletion.put(entry.getKey(), entry.getValue());
                                }
                            }
                            try {
                                SQLiteDatabase db = database.getWritableDatabase();
                                for (Integer id : pendingDeletion.keySet()) {
                                    db.delete("events", "id = ?", new String[] { id.toString() });
                                }
                            } catch (SQLiteException e) {
                                // Ignore
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the JSON array, logs it pretty-printed, and wraps it as a UTF-8 entity. It then posts
     * the POST to the Handler, and every outcome reaches responseHandler as one status.
     */
    void send(final Collection<Event> events, final UploadStatisticsResponseHandler responseHandler) {
        final String url = new Uri.Builder().scheme("https").encodedAuthority("statistics.example:443").path("api/v1/statistics").build().toString();
        JsonArray json = new JsonArray();
        for (Event event : events) {
            json.add(event.toJson());
        }
        logger.debug("PoicButtonUploadQueue", new GsonBuilder().setPrettyPrinting().create().toJson(json));
        try {
            final StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            entity.setContentType("application/json");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HttpRequest request = ConnectionSettingsFactory.createLongTimeoutSettings();
                    request.addHeader("Flic-Statistics-Key", "STATISTICS_KEY_PLACEHOLDER");
                    request.post(null, url, entity, "application/json", new JsonResponseHandler(url) {
                        @Override
                        protected void onJsonObject(JSONObject response) {
                            try {
                                // A response without a boolean success field throws JSONException
                                // and is reported as an HTTP error, so the batch is retried.
                                boolean success = response.getBoolean("success");
                                responseHandler.onResult(UploadStatisticsResponseHandler.UploadStatisticsStatus.UPLOAD_STATISTICS_SUCCESS, success);
                            } catch (JSONException e) {
                                responseHandler.onResult(UploadStatisticsResponseHandler.UploadStatisticsStatus.UPLOAD_STATISTICS_HTTP_ERROR, null);
                            }
                        }

                        @Override
                        protected void onApiError(int statusCode, int code, String message, JSONObject response) {
                            // 401 maps to AUTH and 400 to JSON; any other API status falls through
                            // to onError and counts as an HTTP error.
                            if (statusCode == 401) {
                                responseHandler.onResult(UploadStatisticsResponseHandler.UploadStatisticsStatus.UPLOAD_STATISTICS_AUTH_ERROR, null);
                            } else if (statusCode == 400) {
                                responseHandler.onResult(UploadStatisticsResponseHandler.UploadStatisticsStatus.UPLOAD_STATISTICS_JSON_ERROR, null);
                            } else {
                                onError();
                            }
                        }

                        @Override
                        protected void onError() {
                            responseHandler.onResult(UploadStatisticsResponseHandler.UploadStatisticsStatus.UPLOAD_STATISTICS_HTTP_ERROR, null);
                        }

                        @Override
                        protected void onUnknownHost() {
                            responseHandler.onResult(UploadStatisticsResponseHandler.UploadStatisticsStatus.UPLOAD_STATISTICS_NETWORK_ERROR, null);
                        }
                    });
                }
            });
        } catch (UnsupportedEncodingException e) {
            // In this case the result is delivered right away on the calling thread instead of
            // through the Handler.
            responseHandler.onResult(UploadStatisticsResponseHandler.UploadStatisticsStatus.UPLOAD_STATISTICS_HTTP_ERROR, null);
        }
    }

    /**
     * Callers get success as non-null only with UPLOAD_STATISTICS_SUCCESS; every other status
     * passes null.
     */
    private static abstract class UploadStatisticsResponseHandler {
        enum UploadStatisticsStatus {
            UPLOAD_STATISTICS_NETWORK_ERROR,
            UPLOAD_STATISTICS_HTTP_ERROR,
            UPLOAD_STATISTICS_JSON_ERROR,
            UPLOAD_STATISTICS_AUTH_ERROR,
            UPLOAD_STATISTICS_SUCCESS,
        }

        abstract void onResult(UploadStatisticsStatus status, Boolean success);
    }
}
