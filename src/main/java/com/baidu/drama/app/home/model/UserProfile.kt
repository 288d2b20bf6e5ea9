/*
 * Holds a user's profile fields and interaction counters read from a JSON object. The companion
 * parse reads the top-level keys and hands the nested "interact_info" object to
 * InteractInfo.parse, so a parsed profile always carries an InteractInfo instance, even when that
 * object is absent. reset blanks the text fields to empty strings rather than null and drops
 * interactInfo.
 */
package com.baidu.drama.app.home.model

import org.json.JSONObject

class UserProfile(var uk: String?) {
    var name: String? = null
    var avatar: String? = null
    var describe: String? = null
    var icon: String? = null
    var cmd: String? = null
    var interactInfo: InteractInfo? = null

    fun reset() {
        uk = ""
        name = ""
        avatar = ""
        describe = ""
        icon = ""
        cmd = ""
        interactInfo = null
    }

    companion object {
        fun parse(obj: JSONObject?): UserProfile {
            // With a null obj every field ends up null; with a non-null obj a missing key gives an
            // empty string from optString, so null means "no JSON" while "" means "key missing".
            val uk = obj?.optString("uk")
            val name = obj?.optString("name")
            val avatar = obj?.optString("avatar")
            val describe = obj?.optString("describe")
            val icon = obj?.optString("icon")
            val cmd = obj?.optString("cmd")
            val interactInfoObj = obj?.optJSONObject("interact_info")

            val userProfile = UserProfile(uk)
            userProfile.name = name
            userProfile.avatar = avatar
            userProfile.describe = describe
            userProfile.icon = icon
            userProfile.cmd = cmd
            // optJSONObject gives null when "interact_info" is missing or not an object, and
            // InteractInfo.parse accepts that null.
            userProfile.interactInfo = InteractInfo.parse(interactInfoObj)
            return userProfile
        }

    }

    class InteractInfo {

        /**
         * Starts at 0, but parse overwrites it with null when given no JSON object.
         */
        var fansNum: Int? = 0
        var fansNumStr: String? = null
        var fansText: String? = null

        var followNum: Int? = 0
        var followNumStr: String? = null
        var followText: String? = null

        /**
         * 总订阅 drama 数目
         */
        var subscribeNum: String? = null
        /**
         * 上传视频的数目
         */
        var publishNum: String? = null

        companion object {

            /**
             * Reads the counters of an "interact_info" object.
             * @param obj JSONObject?
             * @return InteractInfo
             */
            fun parse(obj: JSONObject?): InteractInfo {
                // optInt yields 0 for a missing or non-numeric key; only a null obj leaves this
                // null.
                val fansNum = obj?.optInt("fans_num")

                val fansNumStr = obj?.optString("fans_num_str")

                val fansText = obj?.optString("fans_text")

                val followNum = obj?.optInt("follow_num", 0)

                val followNumStr = obj?.optString("follow_num_str")

                val followText = obj?.optString("follow_text")

                val subscribeNum = obj?.optString("subscribe_num")

                val publishNum = obj?.optString("publish_num")

                val interactInfo = InteractInfo()
                interactInfo.fansNum = fansNum
                interactInfo.fansNumStr = fansNumStr
                interactInfo.fansText = fansText
                interactInfo.followNum = followNum
                interactInfo.followNumStr = followNumStr
                interactInfo.followText = followText
                interactInfo.subscribeNum = subscribeNum
                interactInfo.publishNum = publishNum
                return interactInfo
            }
        }
    }
}
