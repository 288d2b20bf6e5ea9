/*
 * Turns one node JSON object into a DetailNode by reading its id, template name and content, and
 * passes the nested "play_info" object to VideoInfo.parse.
 */
package com.baidu.drama.app.detail.entity

import org.json.JSONObject

class DetailNode(val nodeId: String?) {
    var templateName: String? = null

    var content: String? = null

    var playInfo: VideoInfo? = null

    companion object {
        @Throws(Exception::class)
        fun parse(json: JSONObject?): DetailNode {
            val nodeId = json?.optString("node_id")
            val tplName = json?.optString("tpl_name")
            val content = json?.optString("content")
            val playInfo: JSONObject? = json?.optJSONObject("play_info")

            val node = DetailNode(nodeId)
            node.templateName = tplName
            node.content = content
            // playInfo is never null here, because a missing "play_info" still goes through
            // VideoInfo.parse, which builds a VideoInfo with null fields.
            node.playInfo = VideoInfo.parse(playInfo)
            return node
        }
    }
}
