/*
 * Keeps paired buttons and per-app range lists in a SQLite database at schema version 5. onCreate
 * builds both tables on a fresh install, and onUpgrade adds the later columns step by step. The
 * load and range methods run on the caller's thread. Button writes are queued on one
 * SerialExecutor, so they run one at a time, in submission order, on the AsyncTask pool. Each
 * queued write locks the button and reads its fields at run time, and all of them except
 * deleteButton skip buttons marked forgotten.
 */
package io.selrera.poiclib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

class FlicDatabaseHelper extends SQLiteOpenHelper {

    private static final ByteUtils.Logger logger = ByteUtils.Logger.forClass(FlicDatabaseHelper.class);

    /**
     * Passed into every FlicButton that loadButtons builds, and used there to look up the device
     * by mac.
     */
    private ButtonManager manager;
    private Context context;
    /**
     * Set only by onCreate, so it is true only when this helper created the database from scratch.
     */
    private boolean schemaCreated;

    public FlicDatabaseHelper(Context context, ButtonManager manager) {
        // Raising the version number triggers onUpgrade on existing installs. onCreate must
        // produce the same schema that the upgrade steps add up to.
        super(context, "fliclib", null, 5);
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New installs get the full version-5 schema here and skip onUpgrade. mac is the key that
        // every button update and delete matches on. The UNIQUE constraints make a second row with
        // the same mac, uuid or serial fail to insert.
        db.execSQL("CREATE TABLE buttons (" +
                "mac TEXT UNIQUE, " +
                "button_uuid TEXT UNIQUE, " +
                "serial_number TEXT UNIQUE, " +
                "color TEXT, " +
                "curvekey TEXT, " +
                "curvekey_signature TEXT, " +
                "name TEXT, " +
                "h1 TEXT, " +
                "h3 TEXT, " +
                "last_values INTEGER DEFAULT 0, " +
                "press_counter_diff INTEGER DEFAULT 0, " +
                "press_counter INTEGER DEFAULT 0, " +
                "boot_counter INTEGER DEFAULT 0, " +
                "saved_connection_state INTEGER DEFAULT 0, " +
                "is_verified INTEGER DEFAULT 0, " +
                "connection_parameters TEXT DEFAULT '', " +
                "last_battery_log_timestamp INTEGER DEFAULT 0, " +
                "last_battery_log_index INTEGER DEFAULT 0, " +
                "battery_log TEXT DEFAULT '', " +
                "hid_enabled INTEGER DEFAULT 0, " +
                "hid_visible INTEGER DEFAULT 0, " +
                "purposes TEXT" +
                ");");
        // One row per app_id. The range lists are stored as comma-separated decimal longs.
        db.execSQL("CREATE TABLE ranges (" +
                "app_id TEXT UNIQUE, " +
                "timestamp INTEGER, " +
                "global_ranges TEXT, " +
                "owned_ranges TEXT" +
                ");");
        schemaCreated = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are separate ifs, not else-ifs, so every step after the old version runs in
        // order. From version 3, only the <4 and <5 blocks run; from version 1, all four run.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE buttons ADD COLUMN color TEXT");
            db.execSQL("ALTER TABLE buttons ADD COLUMN curvekey TEXT");
            db.execSQL("ALTER TABLE buttons ADD COLUMN curvekey_signature TEXT");
        }
        if (oldVersion < 3) {
            // Databases before version 3 had no ranges table, so it is created here together with
            // the battery columns.
            db.execSQL("CREATE TABLE ranges (" +
                    "app_id TEXT UNIQUE, " +
                    "timestamp INTEGER, " +
                    "global_ranges TEXT, " +
                    "owned_ranges TEXT" +
                    ");");
            db.execSQL("ALTER TABLE buttons ADD COLUMN last_battery_log_timestamp INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE buttons ADD COLUMN last_battery_log_index INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE buttons ADD COLUMN battery_log TEXT DEFAULT ''");
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE buttons ADD COLUMN hid_enabled INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE buttons ADD COLUMN hid_visible INTEGER DEFAULT 0");
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE buttons ADD COLUMN purposes TEXT");
        }
    }

    /**
     * One queue per helper instance, so writes submitted through the same helper never overlap.
     */
    private SerialExecutor executor = new SerialExecutor();

    private void runSerialized(Runnable runnable) {
        executor.execute(runnable);
    }

    // Runs submitted tasks one at a time, in order, on the AsyncTask thread pool.
    private static class SerialExecutor implements Executor {
        /**
         * Holds the wrapped tasks still waiting. active is the task currently handed to the pool,
         * or null when the chain is idle.
         */
        final ArrayDeque<Runnable> queue = new ArrayDeque<Runnable>();
        Runnable active;

        /**
         * The wrapper calls scheduleNext in a finally block, so a task that throws still starts
         * the next one instead of stalling the queue. If nothing is active, the new task is
         * started at once.
         */
        public synchronized void execute(final Runnable r) {
            queue.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * Synchronized with execute, so the queue and active change together. When the queue
         * empties, active becomes null and the next execute restarts the chain.
         */
        protected synchronized void scheduleNext() {
            if ((active = queue.poll()) != null) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    /**
     * Returns timestamp 0 and null arrays when no row exists for the app, and empty arrays when a
     * stored list is empty. For example, "5,10,20" parses to {5, 10, 20}.
     */
    public Pair<Long, Pair<long[], long[]>> loadRanges(String appId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("ranges", null, "app_id = ?", new String[]{appId}, null, null, null);
        long timestamp = 0;
        long[] globalRanges = null;
        long[] ownedRanges = null;
        // On an empty result, moveToFirst leaves the cursor after the last row, so the parsing
        // branch is skipped.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            String globalRangesStr = cursor.getString(cursor.getColumnIndex("global_ranges"));
            String ownedRangesStr = cursor.getString(cursor.getColumnIndex("owned_ranges"));
            if (globalRangesStr.length() > 0) {
                String[] parts = globalRangesStr.split(",");
                globalRanges = new long[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    globalRanges[i] = Long.parseLong(parts[i]);
                }
            } else {
                globalRanges = new long[0];
            }
            if (ownedRangesStr.length() > 0) {
                String[] parts = ownedRangesStr.split(",");
                ownedRanges = new long[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    ownedRanges[i] = Long.parseLong(parts[i]);
                }
            } else {
                ownedRanges = new long[0];
            }
        }
        cursor.close();
        return new Pair<>(timestamp, new Pair<>(globalRanges, ownedRanges));
    }

    /**
     * Joins each list with commas and no trailing separator: {1, 2} becomes "1,2" and an empty
     * array becomes "". This runs synchronously, not through the serial queue.
     */
    public void saveRanges(String appId, long timestamp, long[] globalRanges, long[] ownedRanges) {
        StringBuilder globalRangesBuilder = new StringBuilder();
        for (int i = 0; i < globalRanges.length; i++) {
            if (i != 0) {
                globalRangesBuilder.append(',');
            }
            globalRangesBuilder.append(globalRanges[i]);
        }
        String globalRangesStr = globalRangesBuilder.toString();
        StringBuilder ownedRangesBuilder = new StringBuilder();
        for (int i = 0; i < ownedRanges.length; i++) {
            if (i != 0) {
                ownedRangesBuilder.append(',');
            }
            ownedRangesBuilder.append(ownedRanges[i]);
        }
        String ownedRangesStr = ownedRangesBuilder.toString();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        values.put("global_ranges", globalRangesStr);
        values.put("owned_ranges", ownedRangesStr);
        // update returns the number of rows changed. Zero means the app has no row yet, so the
        // same values plus app_id are inserted instead.
        if (db.update("ranges", values, "app_id = ?", new String[]{appId}) == 0) {
            values.put("app_id", appId);
            db.insert("ranges", null, values);
        }
    }

    /**
     * Turns every row into a FlicButton marked paired and keyed by mac. It runs on the caller's
     * thread and does not wait for queued writes.
     */
    public Map<String, FlicButton> loadButtons() {
        SQLiteDatabase db = getWritableDatabase();
        Map<String, FlicButton> result = new HashMap<>();
        Cursor cursor = db.query("buttons", null, null, null, null, null, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // h1 and h3 hold the hex key and nonce. The writers below use the same pairing.
            String mac = cursor.getString(cursor.getColumnIndex("mac"));
            String verifiedId = cursor.getString(cursor.getColumnIndex("button_uuid"));
            String curveKey = cursor.getString(cursor.getColumnIndex("curvekey"));
            String curveKeySignature = cursor.getString(cursor.getColumnIndex("curvekey_signature"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String sessionKey = cursor.getString(cursor.getColumnIndex("h1"));
            String sessionNonce = cursor.getString(cursor.getColumnIndex("h3"));
            int lastValues = cursor.getInt(cursor.getColumnIndex("last_values"));
            int pressCounterDiff = cursor.getInt(cursor.getColumnIndex("press_counter_diff"));
            int pressCounter = cursor.getInt(cursor.getColumnIndex("press_counter"));
            int bootCounter = cursor.getInt(cursor.getColumnIndex("boot_counter"));
            int savedConnectionState = cursor.getInt(cursor.getColumnIndex("saved_connection_state"));
            int isVerified = cursor.getInt(cursor.getColumnIndex("is_verified"));
            String connectionParameters = cursor.getString(cursor.getColumnIndex("connection_parameters"));
            String serialNumber = cursor.getString(cursor.getColumnIndex("serial_number"));
            String color = cursor.getString(cursor.getColumnIndex("color"));
            long lastBatteryLogTimestamp = cursor.getLong(cursor.getColumnIndex("last_battery_log_timestamp"));
            int lastBatteryLogIndex = cursor.getInt(cursor.getColumnIndex("last_battery_log_index"));
            String batteryLog = cursor.getString(cursor.getColumnIndex("battery_log"));
            boolean hidEnabled = cursor.getInt(cursor.getColumnIndex("hid_enabled")) != 0;
            boolean hidVisible = cursor.getInt(cursor.getColumnIndex("hid_visible")) != 0;
            String purposes = cursor.getString(cursor.getColumnIndex("purposes"));
            FlicButton button = new FlicButton(manager, manager.getScanner().getDevice(mac));
            button.verifiedId = verifiedId;
            button.curveKey = curveKey;
            button.curveKeySignature = curveKeySignature;
            button.name = name;
            button.pressCounter = pressCounter;
            button.pressCounterDiff = pressCounterDiff;
            button.bootCounter = bootCounter;
            button.savedConnectionState = savedConnectionState;
            // Only the exact value 1 counts as verified.
            button.isVerified = isVerified == 1;
            button.connectionParameters = connectionParameters;
            button.lastValues = lastValues;
            // A null column leaves the key or nonce null. Otherwise the hex text is decoded back
            // to bytes.
            button.sessionKey = sessionKey == null ? null : ByteUtils.hexToBytes(sessionKey);
            button.sessionNonce = sessionNonce == null ? null : ByteUtils.hexToBytes(sessionNonce);
            button.paired = true;
            button.serialNumber = serialNumber;
            button.color = color;
            button.lastBatteryLogTimestamp = lastBatteryLogTimestamp;
            button.lastBatteryLogIndex = lastBatteryLogIndex;
            // The column default '' leaves batteryLog unset. "100,98" becomes {100, 98}.
            if (batteryLog.length() > 0) {
                String[] parts = batteryLog.split(",");
                button.batteryLog = new short[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    button.batteryLog[i] = Short.parseShort(parts[i]);
                }
            }
            button.hidEnabled = hidEnabled;
            button.hidVisible = hidVisible;
            button.purposes = purposes;
            result.put(mac, button);
        }
        cursor.close();
        return result;
    }

    /**
     * The name is read when the task runs, not when it is queued, so a rename made in between is
     * the one stored.
     */
    public void updateButtonName(final FlicButton button) {
        runSerialized(new Runnable() {
            @Override
            public void run() {
                // Holding the button's monitor makes the forgotten check and the field reads
                // atomic against other code that holds the same lock. A forgotten button is never
                // written back.
                synchronized (button) {
                    if (button.forgotten) {
                        return;
                    }
                    SQLiteDatabase db = getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("name", button.name);
                    // Matches zero rows if the button was never inserted. Because the queue keeps
                    // order, an insertButton submitted earlier will already have run.
                    db.update("buttons", values, "mac = ?", new String[]{button.address});
                }
            }
        });
    }

    /**
     * Writes only boot_counter, press_counter and last_values. press_counter_diff keeps its stored
     * value.
     */
    public void updateCounters(final FlicButton button) {
        runSerialized(new Runnable() {
            @Override
            public void run() {
                synchronized (button) {
                    if (button.forgotten) {
                        return;
                    }
                    SQLiteDatabase db = getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("boot_counter", button.bootCounter);
                    values.put("press_counter", button.pressCounter);
                    values.put("last_values", button.lastValues);
                    db.update("buttons", values, "mac = ?", new String[]{button.address});
                }
            }
        });
    }

    /**
     * Stores the key material and identity fields, and resets the counters and hid_visible to zero
     * both in the row and on the in-memory button inside the same lock, so the two agree. A null
     * key or nonce is stored as null, because bytesToHex returns null.
     */
    public void markVerified(final FlicButton button) {
        runSerialized(new Runnable() {
            @Override
            public void run() {
                synchronized (button) {
                    if (button.forgotten) {
                        return;
                    }
                    SQLiteDatabase db = getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("is_verified", 1);
                    values.put("h1", ByteUtils.bytesToHex(button.sessionKey));
                    values.put("h3", ByteUtils.bytesToHex(button.sessionNonce));
                    values.put("curvekey", button.curveKey);
                    values.put("curvekey_signature", button.curveKeySignature);
                    button.pressCounter = 0;
                    button.bootCounter = 0;
                    button.lastValues = 0;
                    button.hidVisible = false;
                    values.put("button_uuid", button.verifiedId);
                    values.put("serial_number", button.serialNumber);
                    values.put("color", button.color);
                    values.put("boot_counter", 0);
                    values.put("press_counter", 0);
                    values.put("last_values", 0);
                    values.put("hid_visible", 0);
                    values.put("purposes", button.purposes);
                    db.update("buttons", values, "mac = ?", new String[]{button.address});
                }
            }
        });
    }

    /**
     * Takes no lock and does not check forgotten, so the row is removed even for a forgotten
     * button. Writes queued before it run first.
     */
    public void deleteButton(final FlicButton button) {
        runSerialized(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                db.delete("buttons", "mac = ?", new String[]{button.address});
            }
        });
    }

    /**
     * Inserts only mac and name, so every other column takes its default. If the mac already
     * exists, the UNIQUE constraint makes SQLiteDatabase.insert return -1 rather than throw.
     */
    public void insertButton(final FlicButton button) {
        runSerialized(new Runnable() {
            @Override
            public void run() {
                synchronized (button) {
                    if (button.forgotten) {
                        return;
                    }
                    SQLiteDatabase db = getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("mac", button.address);
                    values.put("name", button.getName());
                    db.insert("buttons", null, values);
                }
            }
        });
        // Set on the caller's thread before the queued insert runs, and set even if the insert is
        // later skipped because the button was forgotten.
        button.paired = true;
    }

    /**
     * When batteryLog is null the battery_log column is left unchanged, while the timestamp and
     * index are still written. Entries use the same comma format that loadButtons parses.
     */
    public void updateBatteryLog(final FlicButton button) {
        runSerialized(new Runnable() {
            @Override
            public void run() {
                synchronized (button) {
                    if (button.forgotten) {
                        return;
                    }
                    SQLiteDatabase db = getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("last_battery_log_timestamp", button.lastBatteryLogTimestamp);
                    values.put("last_battery_log_index", button.lastBatteryLogIndex);
                    if (button.batteryLog != null) {
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < button.batteryLog.length; i++) {
                            if (i != 0) {
                                builder.append(',');
                            }
                            builder.append(button.batteryLog[i]);
                        }
                        values.put("battery_log", builder.toString());
                    }
                    db.update("buttons", values, "mac = ?", new String[]{button.address});
                }
            }
        });
    }

    /**
     * The Boolean values are bound as 1 or 0, which loadButtons reads back with a != 0 test.
     */
    public void updateHidFlags(final FlicButton button) {
        runSerialized(new Runnable() {
            @Override
            public void run() {
                synchronized (button) {
                    if (button.forgotten) {
                        return;
                    }
                    SQLiteDatabase db = getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("hid_enabled", button.hidEnabled);
                    values.put("hid_visible", button.hidVisible);
                    db.update("buttons", values, "mac = ?", new String[]{button.address});
                }
            }
        });
    }
}
