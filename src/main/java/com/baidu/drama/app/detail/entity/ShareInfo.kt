/*
 * Parses share content (title, text, link, poster and share type) from one JSON object into a
 * ShareInfo.
 */
package com.baidu.drama.app.detail.entity

import org.json.JSONObject

class ShareInfo {

    var title: String? = null
    var text: String? = null
    var url: String? = null
    var poster: String? = null
    var shareType: String? = null

    companion object {
        @Throws(Exception::class)
        fun parse(json: JSONObject?): ShareInfo {
            // A null object leaves every field null, while a missing key in a present object gives
            // an empty string.
            val title = json?.optString("title")
            val text = json?.optString("text")
            val url = json?.optString("url")
            val poster = json?.optString("poster")
            val shareType = json?.optString("share_type")

            val shareInfo = ShareInfo()
            shareInfo.title = title
            shareInfo.poster = poster
            shareInfo.url = url
            shareInfo.shareType = shareType
            shareInfo.text = text
            return shareInfo
        }
    }
}
