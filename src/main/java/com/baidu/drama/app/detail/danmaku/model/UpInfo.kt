/*
 * Reads the like state of a danmaku. A null object gives false, false and 0.
 */
package com.baidu.drama.app.detail.danmaku.model

import org.json.JSONObject

class UpInfo {
    var isUped: Boolean = false
    var isShown: Boolean = false
    var upCount: Int = 0

    companion object {
        fun parse(jsonObject: JSONObject?): UpInfo {
            val upInfo = UpInfo()
            // Only a value of exactly 1 counts as true, so 2 or a missing key gives false.
            upInfo.isUped = jsonObject?.optInt("is_uped", 0) == 1
            upInfo.isShown = jsonObject?.optInt("show_up", 0) == 1
            upInfo.upCount = jsonObject?.optInt("up_count", 0) ?: 0
            return upInfo
        }
    }

}
