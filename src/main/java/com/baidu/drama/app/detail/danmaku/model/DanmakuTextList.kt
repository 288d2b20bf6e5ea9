/*
 * Builds a DanmakuTextList from a JSON array and keeps the element order.
 */
package com.baidu.drama.app.detail.danmaku.model

import org.json.JSONArray

class DanmakuTextList {
    var items: List<DanmakuText>? = null

    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun parse(jsonArray: JSONArray): DanmakuTextList {
            val danmakuTextList = DanmakuTextList()
            val size = jsonArray.length()
            val items = mutableListOf<DanmakuText>()
            for (i in 0 until size) {
                // getJSONObject throws for a non-object element, and that exception escapes parse,
                // so no partial list is returned. An empty array gives an empty, non-null items
                // list.
                val danmakuText = DanmakuText.Companion.parse(jsonArray.getJSONObject(i)) ?: continue
                items.add(danmakuText)
            }
            danmakuTextList.items = items
            return danmakuTextList
        }
    }
}
