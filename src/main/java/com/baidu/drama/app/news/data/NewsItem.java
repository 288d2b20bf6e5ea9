/*
 * One message row, built either from a database cursor or from a server JSON entry, with the full
 * JSON kept in ext.
 */
package com.baidu.drama.app.news.data;

import android.database.Cursor;

import com.baidu.drama.app.login.UserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem {
    public long id;
    public String uid;
    public String catalog;
    public JSONObject ext = new JSONObject();

    public static NewsItem fromCursor(Cursor cursor) throws JSONException {
        NewsItem item = new NewsItem();
        item.id = cursor.getLong(cursor.getColumnIndex("id"));
        item.uid = cursor.getString(cursor.getColumnIndex("uid"));
        item.catalog = cursor.getString(cursor.getColumnIndex("catalog"));
        // The ext column must hold JSON object text, or a JSONException reaches the caller.
        item.ext = new JSONObject(cursor.getString(cursor.getColumnIndex("ext")));
        return item;
    }

    public static NewsItem fromJson(JSONObject json) throws JSONException {
        NewsItem item = new NewsItem();
        // msg_id is required, since getLong throws if it is absent. catalog stays null here, and
        // parsePage fills it in.
        item.id = json.getLong("msg_id");
        item.uid = UserEntity.get().uid;
        item.ext = json;
        return item;
    }
}
