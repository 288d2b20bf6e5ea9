/*
 * String key-value store backed by the t_value table of CacheDatabase. A lazily created singleton
 * reads a value by key and writes it with insert-or-update logic, first checking whether the key
 * already has a value.
 */
package com.baidu.drama.infrastructure.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class KeyValueStore {
    private static final byte[] mLock = new byte[0];

    private static KeyValueStore instance = null;

    public static final KeyValueStore getInstance() {
        synchronized (mLock) {
            if (instance == null) {
                instance = new KeyValueStore();
            }
            return instance;
        }
    }

    private KeyValueStore() {
    }

    /**
     * Inserts when getValue finds nothing for the key, updating instead if that insert fails, and
     * updates otherwise. Returns true only for
     * a positive row id on insert or at least one updated row.
     */
    public boolean putValue(Context context, String key, String value) {
        boolean result = false;
        // A key whose stored value is null also reads back as null, so it takes the insert path;
        // the update fallback covers an insert that reports no positive row id.
        String valueStr = getValue(context, key);
        if (valueStr == null) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);

            long resultId = CacheDatabase.getInstance().insert("t_value", null, values);

            result = resultId > 0;
            if (!result) {
                int count = CacheDatabase.getInstance().update("t_value", values, "key=?",
                        new String[]{String.valueOf(key)});
                result = count > 0;
            }

        } else {
            String where = "key=?";
            ContentValues values = new ContentValues();
            // Only the value column is written; the key column stays as it is.
            values.put("value", value);

            int count = CacheDatabase.getInstance().update("t_value", values, where,
                    new String[]{String.valueOf(key)});

            result = count > 0;

        }
        return result;
    }

    public String getValue(Context context, String key) {
        String result = null;
        Cursor c = null;
        try {
            String where = "key=?";
            c = CacheDatabase.getInstance().query("t_value", null, where, new String[]{String.valueOf(key)},
                    null, null, null);
            //read value from db
            if (c != null && c.moveToFirst() && c.getCount() > 0) {
                result = c.getString(c.getColumnIndex("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
}
