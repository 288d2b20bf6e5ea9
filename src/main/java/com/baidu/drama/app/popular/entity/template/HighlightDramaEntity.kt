/*
 * Single-item template with view type 1. Besides picking the first parsed drama, it reads a
 * highlight string directly from the raw first array entry.
 */
package com.baidu.drama.app.popular.entity.template

import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.popular.entity.PopularDramaItem
import com.baidu.drama.app.popular.entity.PopularItemBase
import org.json.JSONObject

class HighlightDramaEntity(type: Int) : DramaListEntity(type) {
    private var firstDrama: PopularDramaItem? = null
    private var highlight: String = ""

    val detail: DetailFeedEntity?
        get() = firstDrama?.buildPlayer()

    override fun isDisplayable(): Boolean = firstDrama?.isDisplayable ?: false

    override fun getEntity(): FeedEntity? = detail

    override fun getViewType(): Int = 1

    override fun parseFromJson(json: JSONObject?): PopularTemplate? {
        return parseHighlight(json)
    }

    /**
     * Both parse entry points go to parseHighlight, whose super call runs the base list parse
     * first.
     */
    override fun parseDramaList(json: JSONObject?): DramaListEntity {
        return parseHighlight(json)
    }

    fun parseHighlight(json: JSONObject?): HighlightDramaEntity {
        val jsonObject = json ?: return this
        super.parseDramaList(jsonObject)

        // the highlight text is taken from the first raw drama entry
        val array = jsonObject.optJSONArray("drama_list")
        // An empty or absent array leaves highlight unchanged. A null or non-object first entry
        // makes the ?. chain yield null, which falls back to an empty string.
        if (array != null && array.length() > 0) {
            val hightLight = array.optJSONObject(0)?.optString("highlight")
            highlight = hightLight ?: ""
        }

        // firstDrama is set only when at least one item was parsed; otherwise it keeps its earlier
        // value.
        if (dramaList.size > 0) {
            firstDrama = dramaList[0]
        }
        return this
    }

    /**
     * Only the first item is compared, and any other list entry returns null.
     */
    override fun createForId(dramaId: String): PopularItemBase? {
        val drama = firstDrama?.dramaInfo ?: return null
        val id = drama.dramaId
        return if (id != null && id == dramaId) {
            firstDrama
        } else null
    }

}
