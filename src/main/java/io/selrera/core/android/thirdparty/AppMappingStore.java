/*
 * Stores, per device id, which app packages are mapped to it, along with app id, name, a random
 * secret and integer flags. The data lives both in one SQLite table and in an in-memory map. Each
 * public method is synchronized on the store and first calls ensureLoaded, which fills the map
 * from the table once. It then reads or changes the map; each change is also written to the table
 * through a writable database that is closed afterwards. Per-device lists are also locked while
 * they are walked or changed.
 */
package io.selrera.core.android.thirdparty;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppMappingStore extends SQLiteOpenHelper {
    /**
     * One row of the table without its device id, which is instead the map key for the list
     * holding it.
     */
    public static class AppMapping {
        public String packageName;
        public String appId;
        public String appName;
        public String secret;
        public int flags;
    }

    /**
     * Null until the first ensureLoaded; after that it is kept in step with the table by this
     * class's own writes.
     */
    private HashMap<String, ArrayList<AppMapping>> entriesByDevice;
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Shared empty list handed out for devices that have no mappings.
     */
    private ArrayList<AppMapping> noApps = new ArrayList<>();

    public AppMappingStore(Context context) {
        // Database name and schema version 1; onCreate builds the table when the database is new.
        super(context, "flic_third_party_apps", null, 1);
    }

    /**
     * Takes 16 bytes from SecureRandom and hex-encodes them into a 32-character uppercase string.
     */
    private static String generateSecret() {
        SecureRandom random = new SecureRandom();
        byte[] b = new byte[16];
        random.nextBytes(b);
        return bytesToHex(b);
    }

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte into 0–255. For example, byte -89 becomes
            // 167, whose high nibble 10 gives 'A' and low nibble 7 gives '7'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint on device and package; the add methods check
        // the in-memory list before inserting.
        db.execSQL("CREATE TABLE button_app_mapping (device_id TEXT NOT NULL, package_name TEXT NOT NULL, app_id TEXT NOT NULL, app_name TEXT NOT NULL, secret TEXT NOT NULL, flags INTEGER NOT NULL)");
    }

    /**
     * No upgrade steps run; the helper is opened at version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the list held in the map itself, or the shared noApps list, rather than a copy.
     */
    public synchronized ArrayList<AppMapping> getAppsForDevice(String deviceId) {
        ensureLoaded();
        ArrayList<AppMapping> appMappings = entriesByDevice.get(deviceId);
        if (appMappings == null) {
            return noApps;
        } else {
            return appMappings;
        }
    }

    private void ensureLoaded(){
        // Reads every row once and groups the rows by device_id. On an empty table, moveToFirst
        // leaves the cursor after the last row, so the loop does nothing.
        if(entriesByDevice == null){
            entriesByDevice = new HashMap<>();
            SQLiteDatabase d = getWritableDatabase();
            Cursor cursor = d.query("button_app_mapping", null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AppMapping m = new AppMapping();
                String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
                m.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                m.appId = cursor.getString(cursor.getColumnIndex("app_id"));
                m.appName = cursor.getString(cursor.getColumnIndex("app_name"));
                m.secret = cursor.getString(cursor.getColumnIndex("secret"));
                m.flags = cursor.getInt(cursor.getColumnIndex("flags"));
                // The first row seen for a device creates that device's list.
                ArrayList<AppMapping> ams = entriesByDevice.get(deviceId);
                if(ams == null){
                    ams = new ArrayList<>();
                    entriesByDevice.put(deviceId, ams);
                }
                ams.add(m);
                cursor.moveToNext();
            }
            cursor.close();
            d.close();
        }
    }

    /**
     * A device is added once per matching mapping it holds, so duplicate rows would list it more
     * than once.
     */
    public synchronized ArrayList<String> getDevicesForPackage(String packageName) {
        ensureLoaded();
        ArrayList<String> res = new ArrayList<>();
        for (Map.Entry<String,ArrayList<AppMapping>> m : entriesByDevice.entrySet()) {
            String deviceId = m.getKey();
            ArrayList<AppMapping> appMappings = m.getValue();
            synchronized (appMappings) {
                for (AppMapping am : appMappings) {
                    if (am.packageName.equals(packageName)) {
                        res.add(deviceId);
                    }
                }
            }
        }
        return res;
    }

    /**
     * buttonId is used as the device key. Returns null when the device has no mappings or none for
     * the package.
     */
    public synchronized String getSecret(String packageName, String buttonId) {
        ensureLoaded();
        ArrayList<AppMapping> appMappings = entriesByDevice.get(buttonId);
        if(appMappings != null){
            synchronized (appMappings) {
                for (AppMapping am : appMappings) {
                    if (am.packageName.equals(packageName)) {
                        return am.secret;
                    }
                }
            }
        }
        return null;
    }

    /**
     * For an existing device/package pair only flags change, in memory and in the table; app id,
     * name and secret stay as first stored. Otherwise a new mapping with a fresh secret is added
     * to the list and inserted as a row.
     */
    public synchronized void addOrUpdate(String buttonId, String packageName, String appId, String appName, int flags) {
        ensureLoaded();
        ArrayList<AppMapping> appMappings = entriesByDevice.get(buttonId);
        if (appMappings == null) {
            appMappings = new ArrayList<>();
            entriesByDevice.put(buttonId, appMappings);
        }
        boolean found = false;
        // Set only in the new-mapping branch, where the same value goes into the object and into
        // the inserted row.
        String newSecret = null;
        synchronized (appMappings) {
            for (int i = 0; i < appMappings.size(); i++) {
                if (appMappings.get(i).packageName.equals(packageName)) {
                    found = true;
                    appMappings.get(i).flags = flags;
                    break;
                }
            }

            if (!found) {
                AppMapping am = new AppMapping();
                am.packageName = packageName;
                am.appId = appId;
                am.appName = appName;
                am.secret = newSecret = generateSecret();
                am.flags = flags;
                appMappings.add(am);
            }
        }

        // The table is written after the list lock is released, but still under the store's own
        // lock.
        SQLiteDatabase d = getWritableDatabase();
        if (!found) {
            ContentValues values = new ContentValues();
            values.put("device_id", buttonId);
            values.put("package_name", packageName);
            values.put("app_id", appId);
            values.put("app_name", appName);
            values.put("secret", newSecret);
            values.put("flags", flags);
            d.insertWithOnConflict("button_app_mapping", null, values, SQLiteDatabase.CONFLICT_NONE);
        } else {
            ContentValues values = new ContentValues();
            values.put("flags", flags);
            // Matches rows by device and package, the same pair the in-memory search used.
            d.update("button_app_mapping", values, "device_id = ? AND package_name = ?", new String[]{buttonId, packageName});
        }

        d.close();
    }

    /**
     * Adds a mapping with flags 0 and a new secret, unless the package is already mapped to the
     * device.
     */
    public synchronized void addIfAbsent(String deviceId, String packageName, String appId, String appName) {
        ensureLoaded();
        ArrayList<AppMapping> appMappings = entriesByDevice.get(deviceId);
        if (appMappings == null) {
            appMappings = new ArrayList<>();
            entriesByDevice.put(deviceId, appMappings);
        }
        String newSecret;
        synchronized (appMappings) {
            for (int i = 0; i < appMappings.size(); i++) {
                if (appMappings.get(i).packageName.equals(packageName)) {
                    // An existing mapping ends the call before the table is touched.
                    return;
                }
            }

            AppMapping am = new AppMapping();
            am.packageName = packageName;
            am.appId = appId;
            am.appName = appName;
            am.flags = 0;
            newSecret = am.secret = generateSecret();
            appMappings.add(am);
        }

        SQLiteDatabase d = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("device_id", deviceId);
        values.put("package_name", packageName);
        values.put("app_id", appId);
        values.put("app_name", appName);
        values.put("secret", newSecret);
        values.put("flags", 0);
        d.insertWithOnConflict("button_app_mapping", null, values, SQLiteDatabase.CONFLICT_NONE);
        d.close();
    }

    /**
     * Removes the first matching mapping from memory. The table delete runs even when nothing
     * matched in memory, and it removes every matching row.
     */
    public synchronized void remove(String buttonId, String packageName) {
        ensureLoaded();
        ArrayList<AppMapping> appMappings = entriesByDevice.get(buttonId);
        if (appMappings != null) {
            synchronized (appMappings) {
                for (int i = 0; i < appMappings.size(); i++) {
                    if (appMappings.get(i).packageName.equals(packageName)) {
                        // Breaking right after the removal avoids continuing over the shifted
                        // indices.
                        appMappings.remove(i);
                        break;
                    }
                }
            }
        }

        SQLiteDatabase d = getWritableDatabase();
        d.delete("button_app_mapping", "device_id = ? AND package_name = ?", new String[]{buttonId, packageName});
        d.close();
    }
}
