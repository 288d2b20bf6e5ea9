/*
 * Holds subscribe state and button text from one JSON object. parse passes is_subscribe to the
 * constructor and sets the remaining fields afterwards.
 */
package com.baidu.drama.app.detail.entity

import org.json.JSONObject

// 追更信息
class SubscribeInfo(var subscribe: Int? = 0) {
    var id: String? = null
    var type: String? = null
    var isShow = false
    var defaultText: String? = null
    var subscribeText: String? = null
    // 是否追更喜欢
    val isSubscribed: Boolean
        get() = subscribe != null && subscribe == 1
    companion object {
        // 解析
        @Throws(Exception::class)
        fun parse(json: JSONObject?): SubscribeInfo {
            // A null json gives null and a missing key gives 0. isSubscribed is true only when
            // this value is 1.
            val subscribeVal: Int? = json?.optInt("is_subscribe")
            val idVal: String? = json?.optString("id")
            val typeVal: String? = json?.optString("type")
            val info = SubscribeInfo(subscribeVal)
            info.id = idVal
            info.type = typeVal
            info.isShow = json?.optInt("is_show") == 1
            val text = json?.optJSONObject("text")
            info.defaultText = text?.optString("default")
            info.subscribeText = text?.optString("subscribe")
            return info
        }
    }
}
