/*
 * Parses a user's profile from JSON, including nested stats and follow info. UserInfo.parse reads
 * the flat fields and delegates user_ext to UserStats.parse and follow_info to FollowInfo.parse.
 */
package com.baidu.drama.app.detail.entity

import org.json.JSONException
import org.json.JSONObject

class UserInfo(var uk: String?) {
    var name: String? = ""
    var avatar: String? = ""
    var describe: String? = ""
    var icon: String? = ""
    var cmd: String? = ""
    var userStats: UserStats? = null
    var followInfo: FollowInfo? = null

    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun parse(jsonObject: JSONObject?): UserInfo {
            val uk = jsonObject?.optString("uk")
            val name = jsonObject?.optString("name")
            val avatar = jsonObject?.optString("avatar")
            val describe = jsonObject?.optString("describe")
            val icon = jsonObject?.optString("icon")
            val userExt = jsonObject?.optJSONObject("user_ext")
            val cmd = jsonObject?.optString("cmd")
            val followInfo = jsonObject?.optJSONObject("follow_info")
            val user = UserInfo(uk)
            user.name = name
            user.avatar = avatar
            user.describe = describe
            user.icon = icon
            user.userStats = UserStats.Companion.parse(userExt)
            user.cmd = cmd
            user.followInfo = FollowInfo.Companion.parse(followInfo)
            return user
        }
    }

    class UserStats {
        var fans: Long? = 0
        var follow: Long? = 0
        var subscribe: Long? = 0

        companion object {
            @Throws(JSONException::class)
            fun parse(jsonObject: JSONObject?): UserStats {
                val stats = UserStats()
                val fans = jsonObject?.getLong("fans")
                val follow = jsonObject?.getLong("follow")
                val subscribe = jsonObject?.getLong("subscribe")
                stats.fans = fans
                stats.follow = follow
                stats.subscribe = subscribe
                return stats
            }
        }
    }
}
