/*
 * Builds a ContentStatus from a JSON object, turning the two numeric status fields into online
 * flags and copying the text fields as they are.
 */
package com.baidu.drama.app.content

import org.json.JSONObject

/**
 * Content and reply status parsed from a JSON object.
 */
class ContentStatus {

    var contentOnline: Boolean? = null
    var content: String? = null

    var replyOnline: Boolean? = null
    var reply: String? = null

    // 播放剧集指令
    var playCmd: String? = null

    companion object {
        @Throws(Exception::class)
        fun parse(obj: JSONObject?): ContentStatus {
            return ContentStatus().apply {
                // A null obj makes the !! throw before any field is set. A missing content_status
                // counts as offline (default 0), but a missing reply_status counts as online
                // (default 1).
                contentOnline = obj?.optInt("content_status")!! > 0
                content = obj.optString("content")
                replyOnline = obj.optInt("reply_status", 1) > 0
                reply = obj.optString("reply")
                playCmd = obj.optString("play_cmd")
            }
        }
    }
}
