/*
 * Holds a user's profile, filled from a server JSON object by parseProfile. parseProfile reads the
 * basic fields first, then the required interact_info and constellation_info sub-objects, then
 * follow_info. It then hands the same object to parseEditInfo, which builds an EditField for each
 * entry and stores it under that entry's name. Until parsing, the nick, intro and count texts hold
 * localized defaults that the companion's init loads once.
 */
package com.baidu.drama.app.my.entity

import com.baidu.drama.Application
import com.baidu.drama.app.detail.entity.FollowInfo
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.mv.drama.R
import org.json.JSONException
import org.json.JSONObject

open class UserProfile : FeedItem(sDefaultVersion) {
    var nick: String? = sDefaultNick
        private set
    var avatar: String? = null
        private set
    var bigAvatar: String? = null
        private set
    var background: String? = null
        private set
    var sex: Int = 0
        private set
    var fansText: String? = Application.getInstance().getString(R.string.empty_text)
        private set
    private var fansNum: Int = 0
    var fansNumStr: String? = null
        private set
    var followText: String? = Application.getInstance().getString(R.string.empty_text)
        private set
    private var followNum: Int = 0
    var followNumStr: String? = null
        private set
    var userKey: String? = null
        private set
    var followInfo: FollowInfo? = FollowInfo()
        private set

    var isMine: Boolean = false
        private set

    private var icon: String? = null

    /**
     * 编辑器相关
     * */
    var nicknameEdit: EditField? = null
        private set
    var sexEdit: EditField? = null
        private set
    var birthdayEdit: EditField? = null
        private set
    var describeEdit: EditField? = null
        private set
    var passnameEdit: EditField? = null
        private set

    private var birthday: String? = null
    private var constellationNum: Int = 0
    var constellation: String? = null
        private set
    var describe: String? = null
        private set
    private var introText: String? = sDefaultIntro

    private fun setIsMine(isMine: Boolean) {
        this.isMine = isMine
    }

    @Throws(JSONException::class)
    fun parseProfile(data: JSONObject) {
        // optInt gives 0 for a missing key, so only is_self == 1 marks the profile as the viewer's
        // own.
        setIsMine(data.optInt("is_self") == 1)
        // optString yields an empty string for a missing key, so after parsing these fields are
        // empty rather than null or the defaults.
        userKey = data.optString("uk")
        nick = data.optString("name")
        avatar = data.optString("avatar")
        bigAvatar = data.optString("big_avatar")
        background = data.optString("background")
        sex = data.optInt("sex")
        describe = data.optString("describe")
        icon = data.optString("icon")
        // The !! throws if interact_info is absent or not an object. That ends parseProfile after
        // the earlier fields have already been overwritten.
        data.optJSONObject("interact_info")!!.let {
            fansNum = it.optInt("fans_num")
            fansNumStr = it.optString("fans_num_str")
            fansText = it.optString("fans_text")
            followNum = it.optInt("follow_num")
            followNumStr = it.optString("follow_num_str"); followText =
            it.optString("follow_text")
        }
        // This object is required too: a missing constellation_info throws here, so follow_info
        // and edit_info are never read.
        data.optJSONObject("constellation_info")!!.let {
            birthday = it.optString("birthday")
            constellationNum = it.optInt("constellation_num")
            constellation = it.optString("constellation_name")
        }
        val followJson = data.optJSONObject("follow_info")
        // If FollowInfo.parse fails, the previous followInfo is kept (initially an empty
        // FollowInfo) and the profile is not aborted.
        try {
            followInfo = FollowInfo.parse(followJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        parseEditInfo(data)
    }

    /**
     * A missing or empty edit_info array changes nothing. An exception stops the loop without
     * being reported, but fields already assigned keep their values.
     */
    fun parseEditInfo(data: JSONObject) {
        try {
            if (data.has("edit_info")) {
                val editInfoArray = data.optJSONArray("edit_info")
                editInfoArray?.let { arr ->
                    if (arr.length() > 0) {
                        for (i in 0 until arr.length()) {
                            val info = arr.optJSONObject(i)
                            info?.let {
                                val field = EditField()
                                field.name = it.optString("name")
                                field.title = it.optString("title")
                                field.value = it.optString("value")
                                // Only a positive is_edit counts as editable; 0, a negative value
                                // or a missing key all give false.
                                field.isEditable = info.optInt("is_edit") > 0
                                field.info = info.optString("info")
                                // Unrecognized names are dropped, and with duplicate names the
                                // later entry wins. Fields whose name is absent from the array
                                // keep their previous value.
                                when (field.name) {
                                    "nickname" -> nicknameEdit = field
                                    "birthday" -> birthdayEdit = field
                                    "passname" -> passnameEdit = field
                                    "describe" -> describeEdit = field
                                    "sex" -> sexEdit = field
                                }
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {

        }
    }

    /**
     * Declared inner, so each instance holds a reference to its UserProfile.
     */
    inner class EditField {
        var name: String? = null
        var title: String? = null
        var value: String? = null
        var isEditable = false
        var info: String? = null
    }

    companion object {
        private var sDefaultType = 1
        /**
         * The version the constructor passes to FeedItem, equal to sDefaultType, which is 1.
         */
        private var sDefaultVersion = sDefaultType
        private var sDefaultNick = ""
        private var sDefaultIntro = ""

        /**
         * If a resource lookup fails, both values fall back to empty strings, so this block does
         * not throw during class initialization.
         */
        init {
            try {
                sDefaultNick = Application.getInstance().getString(R.string.nick)
                sDefaultIntro = Application.getInstance().getString(R.string.intro)
            } catch (e: Exception) {
                sDefaultNick = ""
                sDefaultIntro = ""
            }

        }
    }

}
