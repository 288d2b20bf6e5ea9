/*
 * Holds a video's like, comment, share and play counts with their display strings, all filled by
 * parse from one JSON object.
 */
package com.baidu.drama.app.detail.entity

import org.json.JSONObject

// 互动数量
class EngagementCounts {

    var likeCount: Int? = 0
    var likeCountStr: String? = ""
    var commentCount = 0
    var commentCountStr: String? = ""
    var shareCount: Int? = 0
    var shareCountStr: String? = ""
    var playCount: Int? = 0
    var playCountStr: String? = ""

    companion object {
        @Throws(Exception::class)
        fun parse(json: JSONObject?): EngagementCounts {
            val counts = EngagementCounts()
            counts.likeCount = json?.optInt("like_count")
            counts.likeCountStr = json?.optString("like_count_str")
            // Only commentCount has an Elvis fallback. A null json leaves it 0, while likeCount,
            // shareCount and playCount become null. When an object is present, missing counts are
            // 0 and missing strings are empty.
            counts.commentCount = json?.optInt("comment_count") ?: 0
            counts.commentCountStr = json?.optString("comment_count_str")
            counts.shareCount = json?.optInt("share_count")
            counts.shareCountStr = json?.optString("share_count_str")
            counts.playCount = json?.optInt("play_count")
            counts.playCountStr = json?.optString("play_count_str")
            return counts
        }
    }
}
