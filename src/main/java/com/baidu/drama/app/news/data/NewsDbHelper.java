/*
 * Creates and upgrades the local "news" database, whose table is keyed on (id, uid) with invalid
 * defaulting to 0.
 */
package com.baidu.drama.app.news.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XraySqliteInstrument;

@Instrumented
public class NewsDbHelper extends SQLiteOpenHelper {

    public static String NAME = "news";
    public static int VERSION = 2;
    public static final String createTableSql = String.format("CREATE TABLE %s(%s INTEGER, %s TEXT, %s INTEGER DEFAULT 0, %s TEXT, PRIMARY KEY(%s, %s));",
            "news", "id", "uid", "invalid", "ext", "id", "uid");

    /**
     * Shared by onCreate and onUpgrade, so new databases and version 1 databases end up with the
     * same catalog column.
     */
    public static final String addCatalogColumnSql = String.format("ALTER TABLE %s ADD %s TEXT", "news", "catalog");

    public NewsDbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        XraySqliteInstrument.execSQL(db,createTableSql);
        XraySqliteInstrument.execSQL(db,addCatalogColumnSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from version 1 to 2 is handled; any other version pair runs nothing.
        if(oldVersion == 1 && newVersion == 2) {
            XraySqliteInstrument.execSQL(db,addCatalogColumnSql);
        }
    }
}
