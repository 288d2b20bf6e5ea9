/*
 * Parses a like record with its type, id and like flag. isLiked is true only when the flag is
 * exactly 1.
 */
package com.baidu.drama.app.detail.entity

import org.json.JSONObject

class LikeInfo(var like: Int?, private val type: String?, val id: String?) {

    val isLiked: Boolean
        get() = like != null && like!! == 1

    fun hasId(): Boolean? {
        // For a non-null JSON object, a missing "id" gives an empty string, so this is false only
        // when the object itself was null.
        return id != null
    }

    companion object {

        @Throws(Exception::class)
        fun parse(json: JSONObject?): LikeInfo {
            val type = json?.optString("type")
            val id = json?.optString("id")
            // 是否点赞的标记( 0：否，1:是)
            val like = json?.optInt("is_like")
            return LikeInfo(like, type, id)
        }
    }
}
