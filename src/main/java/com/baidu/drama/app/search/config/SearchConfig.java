/*
 * Holds search-page settings pushed as JSON through apply, caching each in a static field and
 * mirroring it into an MMKV store named "searchConfig". apply writes only values present in the
 * JSON, so a config lacking a key keeps the earlier stored value. Each getter reads the store
 * lazily when its field is still unset (-1 or empty) and caches the result, so settings survive
 * restarts until new config arrives.
 */
package com.baidu.drama.app.search.config;

import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.MmkvEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索配置，包括配置持久化
 */
public class SearchConfig implements ConfigCallback {
    // -1 表示尚未读取
    private static int historyLine = -1;
    private static String tips;
    private static String historyTitle = "历史搜索";
    private static String emptyText = "啊咧，什么也没找到~试试看其他剧吧";

    @Override
    public void apply(String json) {
        // A malformed string throws here and leaves all four fields unchanged; the exception is
        // only printed.
        try {
            JSONObject obj = new JSONObject(json);
            // A missing key yields -1, so nothing is written and the stored value is read on the
            // next access.
            historyLine = obj.optInt("history_line", -1);
            if (historyLine != -1) {
                getStore().putInt("history_line", historyLine);
            }

            // optString gives an empty string for a missing key, which skips the write and lets
            // getTips fall back to the store.
            tips = obj.optString("tips");
            if (!TextUtils.isEmpty(tips)) {
                getStore().putString("tips", tips);
            }

            historyTitle = obj.optString("history_title");
            if (!TextUtils.isEmpty(historyTitle)) {
                getStore().putString("history_title", historyTitle);
            }

            emptyText = obj.optString("empty_text");
            if (!TextUtils.isEmpty(emptyText)) {
                getStore().putString("empty_text", emptyText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static int getHistoryLine() {
        if (historyLine == -1) {
            // Falls back to 3 lines when nothing has ever been stored.
            historyLine = getStore().getInt("history_line", 3);
        }
        return historyLine;
    }

    public static String getTips() {
        if (TextUtils.isEmpty(tips)) {
            tips = getStore().getString("tips", tips);
        }
        return tips;
    }

    public static String getHistoryTitle() {
        if (TextUtils.isEmpty(historyTitle)) {
            historyTitle = getStore().getString("history_title", historyTitle);
        }
        return historyTitle;
    }

    public static String getEmptyText() {
        if (TextUtils.isEmpty(emptyText)) {
            emptyText = getStore().getString("empty_text", emptyText);
        }
        return emptyText;
    }

    private static MmkvEngine getStore() {
        return KVStore.getEngine(Application.getInstance(), "searchConfig");
    }
}
