/*
 * Holds the first item of the shared drama list and uses it for displayability, the player entity
 * and id lookup. The remaining list items are parsed but not used here.
 */
package com.baidu.drama.app.popular.entity.template

import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.popular.entity.PopularDramaItem
import com.baidu.drama.app.popular.entity.PopularItemBase
import org.json.JSONObject

/**
 * 只有一个剧集的模板Entity
 */
class SingleDramaEntity(type: Int) : DramaListEntity(type) {
    private var firstDrama: PopularDramaItem? = null

    /**
     * Calls buildPlayer on every read; the result is null when there is no first item.
     */
    val detail: DetailFeedEntity?
        get() = firstDrama?.buildPlayer()

    override fun isDisplayable(): Boolean = firstDrama?.isDisplayable ?: false

    override fun getEntity(): FeedEntity? = detail

    override fun getViewType(): Int = 1

    override fun parseFromJson(json: JSONObject?): PopularTemplate? {
        return parseSingle(json)
    }

    /**
     * Routes the base parse entry point to parseSingle, whose super call reaches the base
     * implementation, so there is no recursion.
     */
    override fun parseDramaList(json: JSONObject?): DramaListEntity {
        return parseSingle(json)
    }

    fun parseSingle(json: JSONObject?): SingleDramaEntity {
        val jsonObject = json ?: return this
        super.parseDramaList(jsonObject)
        // firstDrama is set only for a non-empty list, so a new entity with no items stays
        // non-displayable.
        if (dramaList.size > 0) {
            firstDrama = dramaList[0]
        }
        return this
    }

    /**
     * Only the first item is checked; for example, an id that matches a later list entry returns
     * null.
     */
    override fun createForId(dramaId: String): PopularItemBase? {
        val drama = firstDrama?.dramaInfo ?: return null
        val id = drama.dramaId
        return if (id != null && id == dramaId) {
            firstDrama
        } else null
    }

}
