/*
 * Turns a template JSON object into a FeedTemplate whose list entries become nested FeedItem
 * banners. Template fields are read with defaults, then each list element is parsed in order. A
 * JSONException from any element stops the loop, but the template and the items added before it
 * are still returned.
 */
package com.baidu.drama.app.feed.template

import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject

class FeedTemplate(type: Int) : com.baidu.drama.app.feed.framework.FeedItem(type) {
    var tplName: String? = null
    var imageRatio = 0.0
    var interval = 0
    var slide = 0
    val items = mutableListOf<FeedItem>()

    /**
     * This nested FeedItem is distinct from the framework FeedItem that the template extends.
     */
    class FeedItem {

        var tag: String? = null
        var isVisible = false
        var bannerId: String? = null
        var imgUrl: String? = null
        var cmd: String? = null
        var actionType: String? = null
        var logExt: String = ""
        var extra: String? = null
        var duration = 0.0

        var dramaId: String? = null

        companion object {

            @Throws(JSONException::class)
            fun parse(json: JSONObject?): FeedItem? {
                if (null == json) {
                    return null
                }
                val item = FeedItem()
                item.bannerId = json.optString("banner_id")
                item.imgUrl = json.optString("img")
                item.cmd = json.optString("cmd")
                item.actionType = json.optString("action_type")
                item.logExt = json.optString("log_ext") ?: ""
                // A non-empty ext must itself be JSON text; otherwise the JSONObject constructor
                // throws, and the exception leaves this method.
                val extra = json.optString("ext")
                item.extra = extra
                if (!TextUtils.isEmpty(extra)) {
                    val videoJson = JSONObject(extra)
                    // drama_id is read only when action_type is exactly "1"; for other types
                    // dramaId stays null.
                    if (item.actionType == "1") {
                        item.dramaId = videoJson.optString("drama_id")
                    }
                }
                // duration is never read from the JSON, so every parsed item has 0.0.
                item.duration = 0.0
                return item
            }
        }
    }

    companion object {

        @JvmStatic
        fun parse(json: JSONObject?): FeedTemplate? {
            if (null == json) {
                return null
            }
            val template = FeedTemplate(0)
            try {
                template.tplName = json.optString("tpl_name")
                template.imageRatio = json.optDouble("image_ratio", 0.0)
                template.interval = json.optInt("interval", 0)
                template.slide = json.optInt("is_slide", 0)
                // With no list array, the template returns with its fields set and items empty.
                val array = json.optJSONArray("list") ?: return template
                val size = array.length()
                template.items.clear()
                for (i in 0 until size) {
                    // getJSONObject throws on a non-object element; e.g. with three entries whose
                    // second has ext "abc", only the first item is kept.
                    val itemJson = array.getJSONObject(i)
                    val item = FeedItem.parse(itemJson)
                    if (item != null) {
                        template.items.add(item)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return template
        }
    }
}
