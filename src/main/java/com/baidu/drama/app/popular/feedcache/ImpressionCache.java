/*
 * Keeps impression records in memory per feed key, inside one lazily created shared instance.
 * addFeedList registers or extends a feed's list, and updateRecord then copies show or click data
 * onto the first record with the same id. drainToJson turns one feed's list into a JSON array
 * string and empties that list. destroy saves each feed's touched records to preferences and drops
 * every key. A separate per-key counter sits beside the records, and neither drainToJson nor
 * destroy touches it.
 */
package com.baidu.drama.app.popular.feedcache;

import android.text.TextUtils;

import com.baidu.hao123.framework.utils.PreferenceUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class ImpressionCache {

    private static ImpressionCache instance;

    /**
     * The first list given for a key is stored as is, so later appends and clears here act on the
     * caller's own list object.
     */
    private HashMap<String, List<ImpressionRecord>> cacheMap = new HashMap<>();
    /**
     * Holds the counters from incrementCount; destroy does not clear them.
     */
    private Map<String, Integer> countMap = new HashMap<>();

    public static ImpressionCache getInstance() {
        if (instance == null) {
            synchronized (ImpressionCache.class) {
                if (instance == null) {
                    instance = new ImpressionCache();
                }
            }
        }
        return instance;
    }

    /**
     * Null or empty lists are ignored. Records are appended without an id check, so duplicate ids
     * can coexist and updateRecord only reaches the first of them.
     */
    public void addFeedList(String feedKey, List<ImpressionRecord> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // A key that is present but mapped to null falls to the else branch, and the new list
        // replaces it.
        if (hasFeed(feedKey) && cacheMap.get(feedKey) != null) {
            cacheMap.get(feedKey).addAll(list);
        } else {
            cacheMap.put(feedKey, list);
        }
    }

    public boolean hasFeed(String feedKey) {
        return cacheMap.containsKey(feedKey);
    }


    public void updateRecord(ImpressionRecord record) {
        if (!hasFeed(record.feedKey)) {
            return;
        }
        List<ImpressionRecord> impList = cacheMap.get(record.feedKey);
        if (impList == null || impList.isEmpty()) {
            return;
        }
        int size = impList.size();
        for (int i = 0; i < size; i++) {
            ImpressionRecord iterRecord = impList.get(i);
            if (iterRecord == null || TextUtils.isEmpty(iterRecord.id) || !iterRecord.id.equals(record.id)) {
                continue;
            }
            // logType 0 carries show data, 1 carries click data; each is only taken once
            if (record.logType == 0 && iterRecord.showLocation == 0) {
                iterRecord.setShown(record.shown);
                iterRecord.showTimestamp = record.showTimestamp;
                iterRecord.showLocation = record.showLocation;
                iterRecord.logType = record.logType;
            } else if (record.logType == 1 && iterRecord.clickLocation == 0) {
                iterRecord.setClicked(record.clicked);
                iterRecord.clickTimestamp = record.clickTimestamp;
                iterRecord.clickLocation = record.clickLocation;
                iterRecord.logType = record.logType;
            }
            // Stops at the first record with a matching id, even when neither branch copied
            // anything.
            break;
        }
    }

    /**
     * Returns "" for an empty key or for a missing or empty list.
     */
    public String drainToJson(String feedKey, boolean isDestroy) {
        if (TextUtils.isEmpty(feedKey)) {
            return "";
        }
        List<ImpressionRecord> impList = cacheMap.get(feedKey);
        if (impList == null || impList.isEmpty()) {
            return "";
        }
        JSONArray array = new JSONArray();
        int size = impList.size();
        for (int i = 0; i < size; i++) {
            ImpressionRecord record = impList.get(i);
            // Records still at logType -1, which were never updated, are written only when
            // isDestroy is true.
            if (record != null && (isDestroy || record.logType != -1)) {
                array.put(record.toJson());
            }
        }
        try {
            // The list is emptied but its key stays, so hasFeed remains true and a later
            // addFeedList appends to this same list.
            if (cacheMap.get(feedKey) != null) {
                cacheMap.get(feedKey).clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array.toString();
    }

    /**
     * Returns 1 on the first call for a key, then 2, 3 and so on.
     */
    public int incrementCount(String feedKey) {
        int count = 1;
        if (countMap.containsKey(feedKey)) {
            count += countMap.get(feedKey);
        }
        countMap.put(feedKey, count);
        return count;
    }

    public void destroy() {
        if (cacheMap == null || cacheMap.isEmpty()) {
            return;
        }
        Set<String> keySet = cacheMap.keySet();
        for (String key : keySet) {
            List<ImpressionRecord> impList = cacheMap.get(key);
            if (impList == null || impList.isEmpty()) {
                continue;
            }
            JSONArray array = new JSONArray();
            int size = impList.size();
            for (int i = 0; i < size; i++) {
                ImpressionRecord record = impList.get(i);
                // Untouched records are always left out here, unlike drainToJson called with
                // isDestroy.
                if (record != null && record.logType != -1) {
                    array.put(record.toJson());
                }
            }
            // Nothing is written for a feed with no touched records, so any value saved earlier
            // under its key stays.
            if (array.length() > 0) {
                try {
                    String last_data = array.toString();
                    PreferenceUtils.putString(("last_feed_dramas_" + key), last_data);
                } catch (IndexOutOfBoundsException e) {
                }
            }
        }
        // Drops every key, so hasFeed is false for all feeds afterwards.
        cacheMap.clear();
    }
}
