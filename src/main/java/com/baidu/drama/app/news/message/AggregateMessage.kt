/*
 * Parses a follow or like aggregation notification into an AggregateMessage holding up to two
 * users and the item's play info. parseAggregate returns null for null JSON or for a tpl_name
 * unknown to NewsTypeRegistry. Otherwise it fills the shared message fields and reads the first
 * two entries of the user_info array.
 */
package com.baidu.drama.app.news.message

import com.baidu.drama.app.follow.entity.FollowInfo
import com.baidu.drama.app.news.view.NewsTypeRegistry
import org.json.JSONException
import org.json.JSONObject

open class AggregateMessage : NewsMessage() {

    var follower: FollowInfo? = null
    var secondFollower: FollowInfo? = null
    var playInfo: PlayInfo? = null

    companion object {
        @Throws(Exception::class)
        fun parseAggregate(json: JSONObject?): AggregateMessage? {
            json ?: return null
            var newsMessage: AggregateMessage? = AggregateMessage()
            try {
                newsMessage?.let {
                    it.tplName = json.optString("tpl_name")
                    // 不在类型配置中，或者客户端不支持的类型，不予解析
                    if (!NewsTypeRegistry.isKnownType(it.tplName)) {
                        return null
                    }
                    it.msgId = json.optString("msg_id")
                    it.text = json.optString("text")
                    it.resourceType = json.optString("resource_type")
                    it.playInfo = PlayInfo.parsePlayInfo(json)
                    val userJSON = json.optJSONArray("user_info")
                    it.follower = userJSON.optJSONObject(0)?.let { FollowInfo.parse(it) }
                    // When user_info lists only one user, index 1 is absent and secondFollower
                    // stays null.
                    it.secondFollower = userJSON.optJSONObject(1)?.let { FollowInfo.parse(it) }
                    newsMessage = it
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return newsMessage
        }
    }
}
