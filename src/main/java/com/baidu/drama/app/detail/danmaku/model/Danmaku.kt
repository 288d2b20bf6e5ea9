/*
 * Holds one danmaku entry parsed from a JSON object and picks the drawer that paints it. parse
 * fills the fields from the top level, from the nested "style" object and from "up_info".
 * createDraw then chooses a drawer from tplName and passes this instance to it.
 */
package com.baidu.drama.app.detail.danmaku.model

import com.baidu.drama.app.detail.danmaku.draw.BarrageItemDrawer
import com.baidu.drama.app.detail.danmaku.draw.NormalBarrageDraw
import com.baidu.drama.app.detail.danmaku.draw.OpBarrageDraw
import com.baidu.drama.app.detail.danmaku.draw.RoleBarrageDraw
import org.json.JSONException
import org.json.JSONObject

class Danmaku {
    var tplName: String? = null
    var color: String? = null
    var content: String? = null
    var replyId: String? = null
    var playAt: Long = 0
    var directionType: Int = 1
    var isSelf: Boolean = false
    var roleId: String? = null
    var fontSize: Double? = null
    var visible: Boolean = false
    var defaultColor: String? = null
    var upInfo: UpInfo? = null
    var createTime: Long = 0

    /**
     * Only "role" and "op" get their own drawers. Any other tplName, including null or an empty
     * string, falls to NormalBarrageDraw.
     */
    fun createDraw(): BarrageItemDrawer {
        return when (tplName) {
            "role" -> RoleBarrageDraw(this)
            "op" -> OpBarrageDraw(this)
            "normal" -> NormalBarrageDraw(this)
            else -> NormalBarrageDraw(this)
        }
    }


    companion object {
        /**
         * Returns null only for a null object. If a JSONException occurs, the fields set before it
         * stay in place and the partly filled entry is still returned.
         */
        fun parse(jsonObject: JSONObject?, index: Int): Danmaku? {
            if (jsonObject == null) return null
            val danmaku = Danmaku()
            try {
                danmaku.tplName = jsonObject.optString("tpl_name")
                val paylat = jsonObject.optDouble("playat", 0.0)
                danmaku.replyId = jsonObject.optString("reply_id")
                danmaku.content = jsonObject.optString("content")
                danmaku.directionType = jsonObject.optInt("direction_type", 1)
                danmaku.isSelf = jsonObject.optBoolean("is_self", false)
                danmaku.createTime = jsonObject.optLong("create_time")
                // playat误差值
                danmaku.playAt = (paylat * 1000 + index).toLong()
                // With no style object, color, defaultColor, roleId and fontSize all stay null.
                // The 17.0 default applies only when style exists but has no font_size.
                val style = jsonObject.optJSONObject("style")
                danmaku.color = style?.optString("color")
                danmaku.defaultColor = style?.optString("default_color")
                danmaku.fontSize = style?.optDouble("font_size", 17.0)
                danmaku.roleId = style?.optString("role_id")
                val upInfoJson = jsonObject.optJSONObject("up_info")
                danmaku.upInfo = UpInfo.Companion.parse(upInfoJson)
            } catch (ignore: JSONException) {
                ignore.printStackTrace()
            }
            return danmaku
        }
    }

}
