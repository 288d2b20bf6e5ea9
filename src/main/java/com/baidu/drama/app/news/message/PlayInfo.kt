/*
 * Reads the playable target of a notification (episode, drama, node, play command and poster) from
 * the message's own top-level JSON. Because it extends NewsMessage, it also keeps the action,
 * template, id, title and make time. No registry check is done, so any non-null JSON yields a
 * PlayInfo.
 */
package com.baidu.drama.app.news.message

import com.baidu.haokan.timeformat.TimeUtils
import org.json.JSONObject

open class PlayInfo : NewsMessage() {

    var playCmd: String? = null
    var epId: String? = null
    var posterExquisite: String? = null
    var dramaId: String? = null
    var nodeId: String? = null

    companion object {
        fun parsePlayInfo(json: JSONObject?): PlayInfo? {
            json ?: return null
            val info: PlayInfo = PlayInfo()
            info.let {
                it.action = json.optString("action")
                it.tplName = json.optString("tpl_name")
                it.msgId = json.optString("msg_id")
                it.title = json.optString("title")

                it.epId = json.optString("ep_id")
                it.dramaId = json.optString("drama_id")
                it.nodeId = json.optString("node_id")

                it.playCmd = json.optString("play_cmd")
                it.posterExquisite = json.optString("poster_exquisite")

                // Converts seconds to milliseconds, as the message parsers do: 5 becomes 5000.
                it.makeTime = json.optLong("make_time") * 1000
                it.makeTimeStr = TimeUtils.getRelativeTime(it.makeTime!!)
            }
            return info
        }
    }

}
