/*
 * Parses a comment notification into a CommentMessage holding the commenter, the play info of the
 * commented item, and the comment itself as a ContentStatus. parseComment returns null for null
 * JSON or an unregistered tpl_name. Otherwise it reads the shared fields, the top-level play info,
 * and the nested user_info and comment objects.
 */
package com.baidu.drama.app.news.message

import com.baidu.drama.app.content.ContentStatus
import com.baidu.drama.app.follow.entity.FollowInfo
import com.baidu.drama.app.news.view.NewsTypeRegistry
import org.json.JSONException
import org.json.JSONObject

open class CommentMessage : NewsMessage() {

    var follower: FollowInfo? = null
    var playInfo: PlayInfo? = null

    // 评论信息
    var comment: ContentStatus? = null

    companion object {
        @Throws(Exception::class)
        fun parseComment(json: JSONObject?): CommentMessage? {
            json ?: return null
            var newsMessage: CommentMessage? = CommentMessage()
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
                    // The variable is typed non-null, so a missing user_info throws here instead
                    // of leaving follower null.
                    val userJSON: JSONObject = json.optJSONObject("user_info")
                    it.follower = FollowInfo.parse(userJSON)
                    // The comment object may be absent, in which case ContentStatus.parse receives
                    // null.
                    val commentJSON: JSONObject? = json.optJSONObject("comment")
                    it.comment = ContentStatus.parse(commentJSON)
                    newsMessage = it
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return newsMessage
        }
    }
}
