/*
 * Reads a color and text pair from JSON. A null object gives null, and missing keys become empty
 * strings through optString.
 */
package com.baidu.drama.app.detail.danmaku.model

import org.json.JSONObject

class DanmakuText {
    var color: String? = ""
    var text: String? = ""

    companion object {
        @Throws(Exception::class)
        fun parse(jsonObject: JSONObject?): DanmakuText? {
            if (jsonObject == null) return null
            val danmakuText = DanmakuText()
            danmakuText.color = jsonObject.optString("color")
            danmakuText.text = jsonObject.optString("text")
            return danmakuText
        }
    }
}
