/*
 * Opens a version-1 SQLite database whose single events table stores each event as a JSON text row
 * keyed by an autoincrement id.
 */
package io.selrera.poiclib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class StatisticsDbHelper extends SQLiteOpenHelper {
    public StatisticsDbHelper(Context ctx) {
        super(ctx, "flic_poic_statistics", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database is first created.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
