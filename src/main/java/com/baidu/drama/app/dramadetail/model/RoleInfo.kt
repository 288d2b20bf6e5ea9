/*
 * Parses one selectable role (id, name, avatar URL) from JSON and returns null for a null object.
 */
package com.baidu.drama.app.dramadetail.model

import org.json.JSONObject

class RoleInfo {
    var id: String? = null  // 主角ID
    var name: String = ""  // 主角名称
    var avatar: String = ""  // 头像URL
    var selected: Boolean = false

    companion object PARSER {

        fun parse(jo: JSONObject?): RoleInfo? {
            if (jo != null) {
                val ri = RoleInfo()
                // optString returns an empty string for a missing key, so id is never null after
                // parse.
                ri.id = jo.optString("role_id")
                ri.name = jo.optString("role_name")
                ri.avatar = jo.optString("role_avatar")
                // Selection is local state only and is never read from JSON.
                ri.selected = false
                return ri
            }
            return null
        }
    }
}
