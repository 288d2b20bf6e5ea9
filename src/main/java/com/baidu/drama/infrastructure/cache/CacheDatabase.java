/*
 * Single SQLite helper for the app's cache, created lazily under a lock with the application
 * context. It creates the value and index tables from SqlSchema, lists them for dropping, and
 * stores them in database.db at schema version 6.
 */
package com.baidu.drama.infrastructure.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.drama.Application;
import com.baidu.hao123.framework.db.DatabaseHelper;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XraySqliteInstrument;

@Instrumented
public class CacheDatabase extends DatabaseHelper {

    /**
     * Zero-length array used only as the monitor that guards creation of instance.
     */
    private static final byte[] mLock = new byte[0];

    private static CacheDatabase instance = null;

    public static CacheDatabase getInstance() {
        synchronized (mLock) {
            if (instance == null) {
                instance = new CacheDatabase(Application.getInstance());
            }
            return instance;
        }
    }

    private CacheDatabase(Context context) {
        super(context);
    }

    @Override
    protected void onCreateTables(SQLiteDatabase db) {
        XraySqliteInstrument.execSQL(db, SqlSchema.createValueTableSql());
        XraySqliteInstrument.execSQL(db, SqlSchema.createIndexTableSql());
    }

    @Override
    protected void dropAllTables(SQLiteDatabase db) {
        // These names must match the tables built in SqlSchema; a table added there but not here
        // would not be dropped.
        String[] tables = {"t_value", "t_index"};
        for (String table : tables) {
            dropTable(db, table);
        }
    }

    /**
     * No statements run here when the version changes.
     */
    @Override
    protected void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected String getDatabaseFileName() {
        return "database.db";
    }

    @Override
    protected int getDatabaseVersion() {
        return 6;
    }
}
