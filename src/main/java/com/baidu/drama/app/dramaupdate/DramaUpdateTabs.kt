/*
 * Registers four timeline item type strings when an instance is built; the static find looks a
 * string up in ItemTypeRegistry and returns its view type.
 */
package com.baidu.drama.app.dramaupdate

import com.baidu.drama.app.feed.loadmore.FeedItemMap
import com.baidu.drama.app.feed.loadmore.ItemTypeRegistry

class DramaUpdateTabs : FeedItemMap() {

    init {
        registerType("timeline_nextweek_drama_new")
        registerType("timeline_nextweek_drama_normal")
        registerType("timeline_lastweek_drama_normal")
        registerType("timeline_nextweek_title")
    }

    companion object TabIndexHelper {
        @JvmStatic
        fun find(tabId: String): Int {
            return ItemTypeRegistry.getViewType(tabId)
        }
    }
}
