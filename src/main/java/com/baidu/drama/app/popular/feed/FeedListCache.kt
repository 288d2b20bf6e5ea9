/*
 * Keeps feed data lists in a process-wide concurrent map and ties them to tabs by a substring test
 * on the key, so storing a list first drops entries whose keys contain the given tab.
 */
package com.baidu.drama.app.popular.feed

import com.baidu.drama.app.feed.framework.FeedDataList
import java.util.concurrent.ConcurrentHashMap

object FeedListCache {
    private val feedListMap = ConcurrentHashMap<String, FeedDataList>()

    /**
     * A null list leaves the cache untouched. Otherwise every key containing tabId is removed
     * first, so tab "1" also clears a key such as "feed_10".
     */
    fun put(key: String, data: FeedDataList?, tabId: String) {
        if (data == null) {
            return
        }

        removeByTab(tabId)
        feedListMap[key] = data
    }

    fun remove(key: String?): FeedDataList? {
        return feedListMap.remove(key)
    }

    fun removeByTab(tab: String) {
        val iterator = feedListMap.entries.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().key.contains(tab)) {
                iterator.remove()
            }
        }
    }

    /**
     * Uses the same substring rule as removeByTab, so it can flag lists that belong to other tabs.
     */
    fun updateSynData(tab: String, isSynData: Boolean) {
        for ((key, value) in feedListMap) {
            if (key.contains(tab)) {
                value.setSynData(isSynData)
            }
        }
    }

    fun clear() {
        feedListMap.clear()
    }
}
