/*
 * Builds a FollowInfo from one JSON object by reading author data and then the template name. A
 * JSONException is printed and the partly filled object is still returned, since tplName is read
 * only after UserInfo.parse returns.
 */
package com.baidu.drama.app.follow.entity

import com.baidu.drama.app.detail.entity.UserInfo
import org.json.JSONException
import org.json.JSONObject

open class FollowInfo {
    var tplName: String? = null
    var authorInfo: UserInfo? = null

    companion object {

        @JvmStatic
        @Throws(Exception::class)
        fun parse(followInfo: JSONObject): FollowInfo {
            val info = FollowInfo()
            try {
                info.authorInfo = UserInfo.parse(followInfo)
                info.tplName = followInfo.optString("tpl_name")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return info
        }
    }
}
