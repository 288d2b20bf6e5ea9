/*
 * Builds a drama's detail model from one server JSON object. The companion parse reads flat fields
 * with optString, optInt and optDouble, so missing keys fall back to org.json defaults. Nested
 * objects and arrays go to the parse methods of Label, ShareInfo, EngagementCounts and
 * SubscribeInfo, and to the Avatar and CharacterList parsers. Both label arrays pass through
 * parseLabels, which skips entries that are not JSON objects.
 */
package com.baidu.drama.app.detail.entity

import com.baidu.drama.app.dramadetail.model.Avatar
import com.baidu.drama.app.dramadetail.model.CharacterList
import org.json.JSONArray
import org.json.JSONObject

// 短剧详情
class DramaDetail(val dramaId: String?) {
    // 剧集样式
    var tplName: String? = null
    // 标题
    var title: String? = ""
    // 介绍
    var describe: String? = ""
    // 标题图片
    var titlePic: String? = ""
    // 背景图片
    var bgPic: String? = ""
    // 横板海报
    var posterHorizontal: String? = ""
    // 竖版海报
    var posterVertical: String? = ""
    // 短剧类型
    var dramaType: Int? = 1
    // 跳转协议
    var cmd: String? = null
    // 1:GR短剧
    var grType = 0
    // 标签列表
    var labels: MutableList<Label>? = null
    // feed标签列表
    var feedLabels: MutableList<Label>? = null
    // 推荐语
    var recommendation: String? = null
    // 总集数
    var episodeCount = 0
    // 连载状态
    var serializingStatus = 0
    // 集数
    var episodeCountStr: String? = ""
    // 是否有大结局
    var isHasEnding = true
    // 分类
    var categories: MutableList<String>? = null
    // 互动事件数据
    var interactInfo: EngagementCounts? = null
    // 追更信息
    var subscribeInfo: SubscribeInfo? = null
    // 分享信息
    var shareInfo: ShareInfo? = null
    // 评分
    var remarkRank: Double? = null
    /**
     * Filled from remark_rank_text: an empty string when the key is missing, and null when parse
     * gets a null object.
     */
    var remarkRankText: String? = null
    // tab 集数文字
    var episodeTabStr: String? = ""
    // 周边数量
    var peripheryCount = 0
    // 周边文字
    var peripheryTabStr: String? = ""
    // 更新时间文字
    var updateTimeText: String? = ""
    // 角色列表
    var roleInfo: CharacterList? = null
    // 主创头像列表
    var staffIcons: MutableList<Avatar>? = null
    // 日志扩展字段
    var logExt: String? = null
    // 来自于番剧
    var fromMajor = 0
    /**
     * Created with the detail and never reassigned; parse does not touch it.
     */
    val extra = PlayFlags()
    // 所在页面信息，列表按所在 tab 填入 subpage
    val pageInfo = PageInfo()

    // 是否有周边信息
    val isHasPeriphery: Boolean
        get() = peripheryCount > 0

    class PageInfo {
        /**
         * Starts empty, and parse never sets it.
         */
        var subpage: String = ""
    }

    class Label {
        // 标签id
        var labelId: String = ""

        // 标签文字
        var labelName: String = ""

        companion object {
            // 解析
            fun parse(json: JSONObject?): Label? {
                // A null object yields no label, and parseLabels then skips it.
                json ?: return null
                val label = Label()
                // optString returns an empty string for a missing key, so a parsed label always
                // has a non-null id and name.
                label.labelId = json.optString("label_id")
                label.labelName = json.optString("label_name")
                return label
            }
        }
    }

    companion object {
        // 解析
        @JvmStatic
        @Throws(Exception::class)
        fun parse(json: JSONObject?): DramaDetail {
            // With a null json every safe call below yields null. String fields then become null
            // rather than their empty-string defaults, and the detail gets a null dramaId.
            val dramaId: String? = json?.optString("drama_id")
            val detail = DramaDetail(dramaId)
            detail.tplName = json?.optString("tpl_name")
            detail.title = json?.optString("title")
            detail.describe = json?.optString("describe")
            detail.titlePic = json?.optString("drama_title_pic")
            detail.recommendation = json?.optString("recommendation")
            // The safe call overrides the field default of 1: a null json leaves dramaType null,
            // while an object without a type key gives 1.
            detail.dramaType = json?.optInt("type", 1)
            detail.cmd = json?.optString("cmd")
            // The Elvis operator keeps non-null Int fields at 0 when json is null. peripheryCount,
            // fromMajor, serializingStatus and episodeCount use the same pattern.
            detail.grType = json?.optInt("is_gr", 0) ?: 0
            detail.episodeTabStr = json?.optString("episode_tab_str")
            detail.peripheryCount = json?.optInt("periphery_count") ?: 0
            detail.peripheryTabStr = json?.optString("periphery_tab_str")
            detail.updateTimeText = json?.optString("update_time_text")
            // optDouble yields NaN for a missing or non-numeric remark_rank; the field is null
            // only when json itself is null.
            detail.remarkRank = json?.optDouble("remark_rank")
            detail.remarkRankText = json?.optString("remark_rank_text")
            detail.fromMajor = json?.optInt("from_major", 0) ?: 0
            detail.bgPic = json?.optString("bg_pic")
            // has_ending is applied only when present, so an absent key keeps the default true. A
            // value of 1 gives true, 0 or any other number gives false, and a non-numeric value
            // falls back to 1, giving true.
            if (json?.has("has_ending") == true) {
                detail.isHasEnding = json.optInt("has_ending", 1) == 1
            }
            // An absent label_list gives null labels, while an empty array gives an empty list;
            // feedLabels follows the same rule.
            val labels = parseLabels(json?.optJSONArray("label_list"))
            detail.labels = labels
            val feedLabels = parseLabels(json?.optJSONArray("feed_label_list"))
            detail.feedLabels = feedLabels
            val category = json?.optJSONArray("category")
            val categoryLen = category?.length() ?: 0
            // categories is always a new list, left empty when category is missing or json is
            // null.
            detail.categories = mutableListOf()
            for (i in 0 until categoryLen) {
                // Each element is cast to String, so a number or object inside category makes
                // parse throw a ClassCastException.
                detail.categories!!.add(category!![i] as String)
            }
            detail.logExt = json?.optString("log_ext")
            detail.posterHorizontal = json?.optString("poster_horizontal")
            detail.posterVertical = json?.optString("poster_vertical")
            detail.serializingStatus = json?.optInt("serializing_status", 0) ?: 0
            detail.episodeCount = json?.optInt("episode_count", 0) ?: 0
            detail.episodeCountStr = json?.optString("episode_str")
            val shareInfo = json?.optJSONObject("share_info")
            detail.shareInfo = ShareInfo.parse(shareInfo)
            val interactInfo = json?.optJSONObject("interact_info")
            // EngagementCounts.parse and SubscribeInfo.parse return an object even for null input,
            // so interactInfo and subscribeInfo are never null after parse.
            detail.interactInfo = EngagementCounts.parse(interactInfo)
            val subscribeInfo = json?.optJSONObject("subscribe_info")
            detail.subscribeInfo = SubscribeInfo.parse(subscribeInfo)
            // toMutableList copies the parsed list into a new mutable list; a null result from
            // parseList leaves staffIcons null.
            detail.staffIcons = Avatar.PARSER.parseList(json?.optJSONArray("staff_icon"))?.toMutableList()
            val roleInfo = json?.optJSONObject("role_info")
            // roleInfo is assigned only when role_info is a JSON object; otherwise it stays null.
            roleInfo?.apply {
                detail.roleInfo = CharacterList.PARSER.parse(this)
            }
            return detail
        }

        // 解析labels
        @Throws(Exception::class)
        private fun parseLabels(array: JSONArray?): ArrayList<Label>? {
            array ?: return null
            val len = array.length()
            val labels: ArrayList<Label> = ArrayList()
            for (i in 0 until len) {
                val obj = array[i]
                // as? turns non-object entries into null, which Label.parse rejects. For example,
                // ["x", {"label_id":"7"}] yields one label with id "7" and an empty name.
                val labelObj = obj as? JSONObject
                val label = Label.parse(labelObj)
                label?.apply { labels.add(this) }
            }
            return labels
        }
    }
}
