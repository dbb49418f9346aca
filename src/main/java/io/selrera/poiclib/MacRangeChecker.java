/*
 * Keeps two lists of address ranges, global and owned, and classifies an address against them. At
 * construction it loads the ranges stored for the app id and, if asked, downloads them when none
 * were stored. refreshRanges downloads fresh ranges only when the current ones are over an hour
 * old, no failure happened in the last 10 seconds and no download is already running. A successful
 * reply is parsed into flattened min/max arrays, saved to the store, swapped into the volatile
 * field and announced through onRangesUpdated. Any failure records the attempt time and runs
 * onRangesFailed.
 */
package io.selrera.poiclib;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** This class maintains the list of global and owned BD_ADDR ranges, and performs filtering
 * on addresses.
 */
class MacRangeChecker {

    static final ByteUtils.Logger logger = ByteUtils.Logger.forClass(MacRangeChecker.class);

    private Handler handler;
    private FlicDatabaseHelper store;
    private Context context;
    /**
     * Set while a download is queued or running; compareAndSet in refreshRanges lets only one
     * start, and each response path clears it.
     */
    AtomicBoolean downloading = new AtomicBoolean();
    /**
     * first holds global ranges and second owned ranges, each as flattened min/max pairs; the pair
     * is replaced as a whole so readers always see matching arrays.
     */
    private volatile Pair<long[], long[]> ranges;
    /**
     * Time the current ranges were downloaded; 0 means no ranges are known.
     */
    private volatile long rangesTimestamp;
    /**
     * Time of the last failed attempt; reset to 0 by a success.
     */
    private volatile long lastAttemptTime;
    private String appId;
    private String appSecret;

    public Runnable onRangesUpdated;
    public Runnable onRangesFailed;

    /**
     * @param refresh Pass true to download the ranges right away if none are stored.
     */
    public MacRangeChecker(Context context, Handler handler, FlicDatabaseHelper store, final String appId, final String appSecret, boolean refresh) {
        this.context = context;
        this.handler = handler;
        this.store = store;

        this.appId = appId;
        this.appSecret = appSecret;

        Pair<Long, Pair<long[], long[]>> rangesPair = store.loadRanges(appId);
        Pair<long[], long[]> rangesPair2 = rangesPair.second;
        // Both arrays must be present; otherwise ranges stays null and rangesTimestamp 0, so
        // classifyMac answers 3.
        if (rangesPair2.first != null && rangesPair2.second != null) {
            ranges = rangesPair2;
            rangesTimestamp = rangesPair.first;
        }

        // Downloads here only when nothing was loaded; stored ranges, however old, wait for an
        // explicit refreshRanges call.
        if (refresh && rangesTimestamp == 0) {
            refreshRanges();
        }
    }

    /**
     * @return 0 if the address is in an owned range, 1 if it is in a global range, 2 if it is in
     *         neither, 3 if no ranges are known
     */
    public int classifyMac(String macStr) {
        // Local copy, so a concurrent swap of the volatile field cannot mix arrays from two
        // downloads during the scan.
        Pair<long[], long[]> ranges = this.ranges;
        if (ranges == null)
            return 3;

        long macLong = ByteUtils.macToLong(macStr);

        // Ranges are stored as consecutive min/max pairs.
        for (int i = 0; i < ranges.second.length; i += 2) {
            // Bounds are inclusive and owned ranges are checked first, so an address in both lists
            // counts as owned: with owned ranges {10, 20}, address value 15 gives 0.
            if (ranges.second[i] <= macLong && macLong <= ranges.second[i + 1])
                return 0;
        }

        for (int i = 0; i < ranges.first.length; i += 2) {
            if (ranges.first[i] <= macLong && macLong <= ranges.first[i + 1])
                return 1;
        }

        return 2;
    }

    private void onDownloadFailed() {
        lastAttemptTime = System.currentTimeMillis();
        if (onRangesFailed != null)
            onRangesFailed.run();
    }

    public boolean refreshRanges() {
        // Ranges less than an hour (3,600,000 ms) old are kept, and false is returned.
        if (rangesTimestamp >= System.currentTimeMillis() - 1 * 60 * 60 * 1000) {
            return false;
        }

        // A failure in the last 10 seconds also blocks a retry; because onDownloadFailed sets the
        // time before running onRangesFailed, a refresh tried from that callback returns false.
        if (lastAttemptTime >= System.currentTimeMillis() - 10000) {
            return false;
        }

        // A download is already queued or running, so true is returned without starting a second
        // one.
        if (!downloading.compareAndSet(false, true)) {
            return true;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                HttpRequest connSettings = ConnectionSettingsFactory.createShortTimeoutSettings();
                // Flag 2 is Base64.NO_WRAP, keeping the encoded credentials on one header line.
                Header authHeader = new BasicHeader("Authorization", "Basic " + Base64.encodeToString((appId + ":" + appSecret).getBytes(StandardCharsets.UTF_8), 2));
                connSettings.get(context, "https://api.buttons.example/api/v1/buttons/mac-addresses/ranges", new Header[]{authHeader}, null, new ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        // A JSON error leaves ok false before any assignment, so stored and
                        // in-memory ranges stay unchanged and the failure path runs.
                        boolean ok = false;
                        try {
                            JSONArray jsonGlobalRanges = json.getJSONArray("global_ranges");
                            JSONArray jsonOwnedRanges = json.getJSONArray("owned_ranges");
                            // Each {min, max} object fills two adjacent slots:
                            // [{min:1,max:5},{min:8,max:9}] becomes {1, 5, 8, 9}.
                            long[] globalRanges = new long[jsonGlobalRanges.length() * 2];
                            long[] ownedRanges = new long[jsonOwnedRanges.length() * 2];
                            for (int i = 0; i < jsonGlobalRanges.length(); i++) {
                                JSONObject rangeObj = jsonGlobalRanges.getJSONObject(i);
                                long min = rangeObj.getLong("min");
                                long max = rangeObj.getLong("max");
                                globalRanges[i * 2] = min;
                                globalRanges[i * 2 + 1] = max;
                            }
                            for (int i = 0; i < jsonOwnedRanges.length(); i++) {
                                JSONObject rangeObj = jsonOwnedRanges.getJSONObject(i);
                                long min = rangeObj.getLong("min");
                                long max = rangeObj.getLong("max");
                                ownedRanges[i * 2] = min;
                                ownedRanges[i * 2 + 1] = max;
                            }
                            long timestamp = System.currentTimeMillis();
                            // Saved to the store before the in-memory swap; the Pair is built as
                            // (global, owned), matching how classifyMac reads first and second.
                            store.saveRanges(appId, timestamp, globalRanges, ownedRanges);
                            ranges = new Pair(globalRanges, ownedRanges);
                            rangesTimestamp = timestamp;
                            // Clearing this removes any retry block left by an earlier failure.
                            lastAttemptTime = 0;
                            if (onRangesUpdated != null)
                                onRangesUpdated.run();
                            ok = true;
                        } catch (JSONException e) {
                        }
                        // Cleared on both outcomes; on success this happens only after
                        // onRangesUpdated has run.
                        downloading.set(false);
                        if (!ok)
                            onDownloadFailed();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        logger.debug("downloadRanges onFailure: " + throwable + " " + errorResponse);
                        // Both failure overloads do the same: clear the flag, then record the
                        // attempt time and notify.
                        downloading.set(false);
                        onDownloadFailed();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        logger.debug("downloadRanges onFailure string: " + responseString + "\n" + throwable);
                        downloading.set(false);
                        onDownloadFailed();
                    }
                });
            }
        });

        return true;
    }
}
