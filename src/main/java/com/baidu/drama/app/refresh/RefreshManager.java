/*
 * Keeps one Refreshable per key in a concurrent map so that feed sources can be looked up by key,
 * behind a lazily initialised singleton.
 */
package com.baidu.drama.app.refresh;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Refresh manager
 */

public class RefreshManager {
    private ConcurrentHashMap<String, Refreshable> items = new ConcurrentHashMap<>(5);

    private RefreshManager() {
    }

    public static RefreshManager getInstance() {
        return InstanceHolder.instance;
    }

    public void register(Refreshable refreshable) {
        String key = refreshable.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Removes whatever is stored under this key, so a different Refreshable registered with
        // the same key is replaced.
        unregister(refreshable);
        items.put(key, refreshable);
    }

    public void unregister(Refreshable refreshable) {
        String key = refreshable.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        items.remove(key);
    }

    public <T extends Refreshable> T findByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // The cast is unchecked; if T does not match the stored type, the ClassCastException
        // appears at the caller's assignment.
        return (T) items.get(key);
    }

    private static class InstanceHolder {
        private static RefreshManager instance = new RefreshManager();
    }
}
