/*
 * Parses a new-follower notification into a FollowMessage holding the follower and a relative time
 * label. parseFollow returns null for null JSON or an unregistered tpl_name. Unlike the like and
 * comment parsers, it reads title instead of text and has no play info.
 */
package com.baidu.drama.app.news.message

import com.baidu.drama.app.follow.entity.FollowInfo
import com.baidu.drama.app.news.view.NewsTypeRegistry
import com.baidu.haokan.timeformat.TimeUtils
import org.json.JSONException
import org.json.JSONObject

open class FollowMessage : NewsMessage() {

    // 关注者信息
    var follower: FollowInfo? = null

    companion object {
        @Throws(Exception::class)
        fun parseFollow(json: JSONObject?): FollowMessage? {
            json ?: return null
            var newsMessage: FollowMessage? = FollowMessage()
            try {
                newsMessage?.let {
                    it.tplName = json.optString("tpl_name")
                    // 不在类型配置中，或者客户端不支持的类型，不予解析
                    if (!NewsTypeRegistry.isKnownType(it.tplName)) {
                        return null
                    }
                    it.msgId = json.optString("msg_id")
                    it.title = json.optString("title")

                    it.resourceType = json.optString("resource_type")

                    // make_time arrives in seconds and is stored in milliseconds, so 90 becomes
                    // 90000; a missing key gives 0.
                    it.makeTime = json.optLong("make_time") * 1000
                    // print the relative time
                    it.makeTimeStr = TimeUtils.getRelativeTime(it.makeTime!!)
                    // The variable is typed non-null, so a missing user_info throws instead of
                    // leaving follower null.
                    val userJson: JSONObject = json.optJSONObject("user_info")
                    it.follower = FollowInfo.parse(userJson)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return newsMessage
        }
    }
}
