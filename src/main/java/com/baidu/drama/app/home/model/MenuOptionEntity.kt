/*
 * Represents one side-menu entry parsed from JSON, with its unread counts, and an icon and style
 * chosen from the id and right_type.
 */
package com.baidu.drama.app.home.model

import com.baidu.mv.drama.R
import org.json.JSONObject

class MenuOptionEntity (
    private val icon: String?,
    val scheme: String?,
    val title: String?
) {

    var id: String? = ""
    var sysMsgNum = 0
    var usrMsgNum = 0
    var rightType: Int? = 0
    var styleType: STYLETYPE? = STYLETYPE.UNKNOWN

    /**
     * Sum of both counters; each clear method zeroes one part, so after clearUsrMsgCount it equals
     * sysMsgNum.
     */
    val totalMessageCount: Int
        get() = sysMsgNum + usrMsgNum

    fun clearUsrMsgCount() {
        usrMsgNum = 0
    }

    fun clearSysMsgCount() {
        sysMsgNum = 0
    }

    enum class STYLETYPE constructor(val value: Int?/*star or arrow*/) {
        UNKNOWN(-1),
        RIGHT_ARROW(0),
        RIGHT_STAR(1);

        companion object {
            /**
             * Unmatched values, null included, fall back to UNKNOWN; e.g. 1 gives RIGHT_STAR and 5
             * gives UNKNOWN.
             */
            fun fromValue(value: Int?): STYLETYPE {
                return when (value) {
                    RIGHT_ARROW.value -> RIGHT_ARROW
                    RIGHT_STAR.value -> RIGHT_STAR
                    UNKNOWN.value -> UNKNOWN
                    else -> UNKNOWN
                }
            }
        }

    }

    companion object {

        /**
         * A null json still yields a non-null entity with null strings, zero counts and UNKNOWN
         * style.
         */
        fun parse(json: JSONObject?): MenuOptionEntity? {
            val icon = json?.optString("icon")
            val cmd = json?.optString("cmd")
            val title = json?.optString("content")

            val sysMsgNum = json?.optInt("sys_msg_num") ?: 0
            val usrMsgNum = json?.optInt("usr_msg_num") ?: 0

            val id = json?.optString("id")
            // optInt returns 0 for a missing key, so an absent right_type maps to RIGHT_ARROW
            // rather than UNKNOWN.
            val rightType = json?.optInt("right_type")

            val option = MenuOptionEntity(icon, cmd, title)
            option.sysMsgNum = sysMsgNum
            option.usrMsgNum = usrMsgNum
            option.id = id
            option.styleType = STYLETYPE.fromValue(rightType)

            // rightType receives a drawable resource id chosen from id, not the right_type value,
            // which only feeds styleType.
            option.rightType = resolveIconRes(id)
            return option
        }

        private fun resolveIconRes(id: String?): Int {
            if (id != null) {
                when (id) {
                    "setting" -> return R.drawable.icon_sidebar_setting

                    "message" -> return R.drawable.icon_sidebar_push

                    "mine" -> return R.drawable.icon_sidebar_mine
                }
            }
            // Any id other than setting, message or mine gets -1 as its icon.
            return -1
        }
    }
}
