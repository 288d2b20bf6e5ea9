/*
 * Parses one staff entry from JSON, including its nested user info. The dynamic_update count is
 * read here and later summed by StaffList. The horizontal list treats a value of 1 as a marker
 * that is cleared on tap.
 */
package com.baidu.drama.app.dramadetail.model

import com.baidu.drama.app.detail.entity.UserInfo
import org.json.JSONObject

class StaffItem {
    var id: String? = null
    var type: String? = null
    var name: String? = null
    var describe: String? = null
    var userInfo: UserInfo? = null
    var dynamicUpdate = 0
    var dynamicUpdateText: String? = null
    /**
     * Never set by parse, so parsed items keep false.
     */
    var isEnabled = false

    companion object PARSER {

        fun parse(jo: JSONObject?): StaffItem? {
            if (jo != null) {
                val item = StaffItem()
                item.id = jo.optString("id")
                item.type = jo.optString("type")
                item.name = jo.optString("name")
                item.describe = jo.optString("describe")
                // A missing key gives 0; values other than 1 are kept as read.
                item.dynamicUpdate = jo.optInt("dynamic_update", 0)
                item.dynamicUpdateText = jo.optString("dynamic_update_text")
                val joUserInfo = jo.optJSONObject("user_info")
                // optJSONObject returns null when user_info is missing or is not an object, and
                // that null is passed straight to UserInfo.parse.
                item.userInfo = UserInfo.parse(joUserInfo)
                return item
            }
            return null
        }
    }
}
