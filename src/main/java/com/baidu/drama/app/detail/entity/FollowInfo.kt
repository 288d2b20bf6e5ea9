/*
 * Describes a follow button's state and wording. parse builds it from one JSON object whose nested
 * text object supplies the three labels.
 */
package com.baidu.drama.app.detail.entity

import org.json.JSONObject

// 关注信息
class FollowInfo {
    var id: String? = null
    var type: String? = null
    // 是否显示
    var isShow = false
    // 是否关注
    var isFollow: Boolean = false
    // 是否粉丝
    var isFans: Boolean = false
    // 关注请求是否在途
    var isPending: Boolean = false
    // 默认文案
    var defaultText: String? = null
    // 关注文案
    var followText: String? = null
    // 粉丝文案
    var fansFollowText: String? = null

    companion object {
        // 解析
        @Throws(Exception::class)
        fun parse(json: JSONObject?): FollowInfo {
            // isPending is not read from JSON, so a freshly parsed object always has it false.
            val info = FollowInfo()
            info.id = json?.optString("id")
            info.type = json?.optString("type")
            // If text is missing, all three labels are null; if text exists but lacks a key, that
            // label is an empty string.
            val text = json?.optJSONObject("text")
            info.fansFollowText = text?.optString("fans_follow")
            info.followText = text?.optString("follow")
            info.defaultText = text?.optString("default")
            // Each flag is true only for the value 1. A null json gives null here, which also
            // compares false.
            info.isFans = json?.optInt("is_fans") == 1
            info.isFollow = json?.optInt("is_follow") == 1
            info.isShow = json?.optInt("is_show") == 1
            return info
        }
    }
}
