// Stand-in for the ThinkAndroid database pool (com.ta): one open database, handed out on every call.
package com.ta.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TASQLiteDatabasePool {
    private final SQLiteOpenHelper helper;
    private final boolean isWrite;
    private TASQLiteDatabase database;

    private TASQLiteDatabasePool(Context context, String dbName, int version, boolean isWrite) {
        this.isWrite = isWrite;
        // Tables are created by the callers (creatTable), so the helper has nothing to set up.
        helper = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static TASQLiteDatabasePool getInstance(Context context, String dbName, int version, boolean isWrite) {
        return new TASQLiteDatabasePool(context, dbName, version, isWrite);
    }

    public void createPool() {
        database = new TASQLiteDatabase(isWrite ? helper.getWritableDatabase() : helper.getReadableDatabase());
    }

    public TASQLiteDatabase getSQLiteDatabase() {
        return database;
    }
}
