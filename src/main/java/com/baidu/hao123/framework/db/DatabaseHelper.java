/*
 * Builds the SQLiteOpenHelper lazily and forwards its create, upgrade and downgrade callbacks to
 * the subclass's table hooks. insert, update and query all go through that one helper's writable
 * database, so whichever of them runs first opens the file and, if needed, creates or migrates it.
 */
package com.baidu.hao123.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's SQLite databases. Subclasses name the file and version and create, upgrade and
 * drop their tables; going back to an older version drops every table and creates them anew. The
 * database is opened on first use.
 */
public abstract class DatabaseHelper {

    private final Context context;
    private SQLiteOpenHelper openHelper;

    protected DatabaseHelper(Context context) {
        // Holds the application context when there is one, so the long-lived helper does not keep
        // an activity; if getApplicationContext returns null, the given context is kept instead.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected abstract String getDatabaseFileName();

    protected abstract int getDatabaseVersion();

    protected abstract void onCreateTables(SQLiteDatabase db);

    protected abstract void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Drops every table that onCreateTables creates.
     */
    protected abstract void dropAllTables(SQLiteDatabase db);

    protected void dropTable(SQLiteDatabase db, String table) {
        // IF EXISTS turns a missing table into a no-op, so dropAllTables can name tables that an
        // older version never created.
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    /**
     * Synchronized so that threads making their first call at the same time build only one helper;
     * the file name and version are read once, at that point.
     */
    private synchronized SQLiteOpenHelper getOpenHelper() {
        if (openHelper == null) {
            openHelper = new SQLiteOpenHelper(context, getDatabaseFileName(), null, getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    onCreateTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    onUpgradeTables(db, oldVersion, newVersion);
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // A downgrade loses all data. For example, a file at version 5 opened with
                    // getDatabaseVersion 4 has every table dropped and then created empty.
                    dropAllTables(db);
                    onCreateTables(db);
                }
            };
        }
        return openHelper;
    }

    private SQLiteDatabase getWritableDatabase() {
        return getOpenHelper().getWritableDatabase();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        // Also uses the writable database, so a query can be the call that creates or upgrades the
        // file.
        return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
}
