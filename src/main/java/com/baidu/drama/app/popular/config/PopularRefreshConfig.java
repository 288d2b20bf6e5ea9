/*
 * Takes "feed_auto_refresh_time" from a JSON config string; a non-empty value is cached in a
 * static field, saved to the KV store and passed to RefreshTimer. The getter falls back to the
 * saved value while the static field is empty.
 */
package com.baidu.drama.app.popular.config;

import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.drama.app.popular.feed.RefreshTimer;
import com.baidu.minivideo.kvstore.KVStore;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularRefreshConfig implements ConfigCallback {

    private static String feedAutoRefreshTime;

    @Override
    public void apply(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            feedAutoRefreshTime = jsonObject.optString("feed_auto_refresh_time", "");
            // If the key is absent, the field becomes "" and nothing is saved, so the getter
            // reloads the stored value. Malformed JSON throws before the assignment and keeps the
            // old value.
            if (!TextUtils.isEmpty(feedAutoRefreshTime)) {
                KVStore.getDefaultEngine(Application.getInstance()).putString("feed_auto_refresh_time", feedAutoRefreshTime);

                RefreshTimer.setRefreshIntervalMinutes(feedAutoRefreshTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getFeedAutoRefreshTime() {
        if (TextUtils.isEmpty(feedAutoRefreshTime)) {
            feedAutoRefreshTime = KVStore.getDefaultEngine(Application.getInstance()).getString("feed_auto_refresh_time", "");
        }

        return feedAutoRefreshTime;
    }
}
