/*
 * Base type for notification messages, holding the fields every subtype shares, plus the entry
 * point that picks a subtype for one JSON message. parse checks tpl_name against NewsTypeRegistry,
 * then dispatches on it to the matching subtype parser. Each subtype parser repeats the registry
 * check.
 */
package com.baidu.drama.app.news.message

import com.baidu.drama.app.news.view.NewsTypeRegistry
import org.json.JSONObject

open class NewsMessage {

    // news action type
    var action: String? = null
    // news action message id
    var msgId: String? = null
    // news action message 生成时间 /ms
    var makeTime: Long? = null
    var makeTimeStr: String? = null
    var tplName: String? = null
    var title: String? = null
    /**
     * text and resourceType start as empty strings; the other fields start as null.
     */
    var text: String? = ""
    var resourceType: String? = ""

    companion object {
        @JvmStatic
        fun parse(json: JSONObject?): NewsMessage? {
            json ?: return null
            try {
                val tplName = json.optString("tpl_name")
                // 不在类型配置中，或者客户端不支持的类型，不予解析
                if (!NewsTypeRegistry.isKnownType(tplName)) {
                    return null
                }
                // A registered tpl_name with no branch here falls through and gives null.
                if (tplName == "message_follow_normal") {
                    return FollowMessage.parseFollow(json)
                } else if (tplName == "message_comment_normal") {
                    return CommentMessage.parseComment(json)
                } else if (tplName == "message_like_normal") {
                    return LikeMessage.parseLike(json)
                } else if (tplName == "message_system_normal") {
                    return SystemMessage.parse(json)
                } else if (tplName == "message_follow_aggregation"
                        || tplName == "message_like_aggregation") {
                    return AggregateMessage.parseAggregate(json)
                }
            } catch (e: Exception) {
            }
            // Any exception from a subtype parser is swallowed, so callers get either a message or
            // null.
            return null
        }
    }

}
