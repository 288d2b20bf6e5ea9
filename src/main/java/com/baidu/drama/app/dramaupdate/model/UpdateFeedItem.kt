/*
 * Parses a feed item whose view type is looked up from its tpl_name.
 */
package com.baidu.drama.app.dramaupdate.model

import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.loadmore.ItemTypeRegistry
import org.json.JSONObject

class UpdateFeedItem(viewType: Int) : FeedItem(viewType) {
    var tplName = ""
    var title = ""

    companion object {
        @JvmStatic
        fun parse(json: JSONObject?): UpdateFeedItem? {
            if (json == null) {
                return null
            }

            // Any exception while building the item is printed, and null is returned, as for a
            // null json.
            @Suppress("TooGenericExceptionCaught")
            try {
                val tplName = json.optString("tpl_name")

                return UpdateFeedItem(ItemTypeRegistry.getViewType(tplName)).apply {
                    this.tplName = tplName
                    // The inherited url field holds the id value; missing keys give empty strings.
                    url = json.optString("id")
                    title = json.optString("title")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }
    }
}
