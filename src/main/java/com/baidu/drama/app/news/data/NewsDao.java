/*
 * Stores news rows in the local "news" table and reads them back in pages. saveNewsList upserts a
 * batch in one transaction. queryPage walks rows newest id first and returns the id at which the
 * next page starts. Both use one writable database, opened from the application context in the
 * constructor.
 */
package com.baidu.drama.app.news.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.drama.Application;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XraySqliteInstrument;

import java.util.List;

@Instrumented
public class NewsDao {

    private SQLiteDatabase database;

    public NewsDao() {
        database = new NewsDbHelper(Application.getInstance()).getWritableDatabase();
    }

    public boolean saveNewsList(List<NewsItem> items) {
        // All rows commit together. If any insert or update throws, setTransactionSuccessful is
        // skipped, endTransaction rolls the batch back, and the method returns false. An empty
        // list commits nothing and returns true.
        database.beginTransaction();
        try {
            for (int i = 0; i < items.size(); ++i) {
                ContentValues values = new ContentValues();
                NewsItem item = items.get(i);
                values.put("id", item.id);
                values.put("uid", item.uid);
                values.put("catalog", item.catalog);
                values.put("ext", item.ext.toString());
                // Rows are keyed on (id, uid). With CONFLICT_IGNORE an existing key yields -1
                // instead of an error, and only then are catalog and ext overwritten. The invalid
                // column is never written here, so an existing row keeps its flag.
                long result = XraySqliteInstrument.insertWithOnConflict(database, "news", null,
                        values, SQLiteDatabase.CONFLICT_IGNORE);
                // 已存在则更新其余字段
                if (result == -1) {
                    values.remove("id");
                    values.remove("uid");
                    XraySqliteInstrument.update(database, "news", values, "id = ? AND uid = ?",
                            new String[]{
                                    String.valueOf(item.id),
                                    item.uid
                            });
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception exp) {
            LogUtils.error("DAO", exp);
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public NewsPage queryPage(NewsQuery query) {

        // An endCursor of 0 or less selects the first page; otherwise rows start at that id,
        // inclusive.
        String selection = query.endCursor <= 0 ? "uid=? AND invalid=0 AND catalog=?" :
                "uid=? AND invalid=0 AND id<=? AND catalog=?";
        String[] selectionArgs = query.endCursor <= 0 ? new String[]{query.uid, query.catalog} :
                new String[]{query.uid, String.valueOf(query.endCursor), query.catalog};
        // 多取一条用来判断是否还有更多
        Cursor cursor = XraySqliteInstrument.query(database, "news", null, selection, selectionArgs, null, null,
                "id DESC", String.valueOf(query.count + 1));

        NewsPage page;
        try {
            page = new NewsPage();
            while (cursor.moveToNext()) {
                page.items.add(NewsItem.fromCursor(cursor));
            }
            // Example with count 10: if 11 rows come back, hasMore is set, endCursor takes the
            // 11th row's id and that row is dropped, so the next page starts on it. If 7 rows come
            // back, hasMore stays false and endCursor is the 7th id. If none come back, endCursor
            // is 0.
            page.hasMore = query.count + 1 <= page.items.size();
            int index = page.items.size() - 1;
            page.endCursor = index >= 0 ? page.items.get(index).id : 0;
            if (page.hasMore) {
                page.items.remove(index);
            }

        } catch (Exception exp) {
            // Any failure while reading rows, such as malformed ext JSON, yields null rather than
            // a partial page.
            return null;
        } finally {
            cursor.close();
        }

        return page;
    }
}
