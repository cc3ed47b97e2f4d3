/*
 * Opens game.db at schema version 1 with a table whose row id 1 holds the resource version.
 * getCurrentVersion reads that row and updateVersionValue replaces it, so through these methods
 * the table never holds more than one row.
 */
package com.velbedor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the game's resource version in a one-row SQLite table.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String TABLE = "version";

    public DatabaseManager(Context context) {
        super(context, "game.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when game.db does not exist yet; later opens at version 1 skip it.
        db.execSQL("CREATE TABLE version (id INTEGER PRIMARY KEY, value INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns 0 before a version is stored.
     */
    public int getCurrentVersion() {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "value" }, "id = ?",
                new String[] { "1" }, null, null, null);
        try {
            // moveToFirst is false on an empty table, which gives 0. The finally closes the cursor
            // on both paths.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void updateVersionValue(int version) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("value", version);
        // CONFLICT_REPLACE removes the old id 1 row before inserting, so storing 65796 and then
        // 65797 leaves one row reading 65797.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
