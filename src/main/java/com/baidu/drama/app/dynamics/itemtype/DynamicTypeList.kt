/*
 * Registers six dynamic item type names with the feed item map on construction, and offers a
 * static lookup from a type name to its view type through ItemTypeRegistry.
 */
package com.baidu.drama.app.dynamics.itemtype

import com.baidu.drama.app.feed.loadmore.FeedItemMap
import com.baidu.drama.app.feed.loadmore.ItemTypeRegistry

class DynamicTypeList : FeedItemMap {

    constructor(source: String?) {
        registerType("dynamic_episode")
        registerType("dynamic_periphery")
        registerType("dynamic_video_vertical")
        registerType("dynamic_text")
        registerType("dynamic_text_image")
        registerType("dynamic_video_horizontal")
    }

    companion object {

        fun getTypeId(typeName: String): Int =
                ItemTypeRegistry.getViewType(typeName)
    }
}
