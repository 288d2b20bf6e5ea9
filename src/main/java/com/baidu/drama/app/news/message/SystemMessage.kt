/*
 * Parses a system notification into a SystemMessage with an icon, a description, a link taken from
 * h5_cmd, and extra text. parse returns null for null JSON or an unregistered tpl_name. Otherwise
 * it fills the title and time fields the same way FollowMessage.parseFollow does.
 */
package com.baidu.drama.app.news.message

import com.baidu.drama.app.news.view.NewsTypeRegistry
import com.baidu.haokan.timeformat.TimeUtils
import org.json.JSONException
import org.json.JSONObject

open class SystemMessage : NewsMessage() {

    var icon: String? = null
    var describe: String? =null
    var actionUrl: String? = null
    var extraText: String? = null

    companion object {
        fun parse(json: JSONObject?): SystemMessage? {
            json ?: return null
            var newsMessage: SystemMessage? = SystemMessage()
            try {
                newsMessage?.let {
                    it.tplName = json.optString("tpl_name")
                    // 不在类型配置中，或者客户端不支持的类型，不予解析
                    if (!NewsTypeRegistry.isKnownType(it.tplName)) {
                        return null
                    }
                    it.msgId = json.optString("msg_id")
                    it.title = json.optString("title")
                    it.icon = json.optString("icon")
                    it.describe = json.optString("describe")
                    it.actionUrl = json.optString("h5_cmd")
                    // extraText holds unread_num as a string, which is empty when the key is
                    // missing.
                    it.extraText = json.optString("unread_num")
                    // make_time is in seconds and is stored in milliseconds, so 30 becomes 30000;
                    // the relative label below is built from the stored value.
                    it.makeTime = json.optLong("make_time") * 1000
                    // print the relative time
                    it.makeTimeStr = TimeUtils.getRelativeTime(it.makeTime!!)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return newsMessage
        }
    }

}
