/*
 * Template with view type 3 that parses the shared drama list and keeps its first item. It never
 * supplies a feed entity, since detail is always null.
 */
package com.baidu.drama.app.popular.entity.template

import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.popular.entity.PopularDramaItem
import com.baidu.drama.app.popular.entity.PopularItemBase
import org.json.JSONObject

class ExpandableDramaEntity(type: Int) : DramaListEntity(type) {
    private var firstDrama: PopularDramaItem? = null

    val drama: PopularDramaItem?
        get() = firstDrama

    val detail: DetailFeedEntity?
        get() = null

    /**
     * Shown only when the first item has at least one periphery episode; a null item or a null
     * list counts as 0.
     */
    override fun isDisplayable(): Boolean = (firstDrama?.peripheryEpisodes?.size ?: 0) > 0

    override fun getEntity(): FeedEntity? = detail

    override fun getViewType(): Int = 3

    override fun parseFromJson(json: JSONObject?): PopularTemplate? {
        return parseExpandable(json)
    }

    /**
     * Routes the base parse entry point to parseExpandable, whose super call runs the base list
     * parse first.
     */
    override fun parseDramaList(json: JSONObject?): DramaListEntity {
        return parseExpandable(json)
    }

    fun parseExpandable(json: JSONObject?): ExpandableDramaEntity {
        val jsonObject = json ?: return this
        super.parseDramaList(jsonObject)
        // firstDrama is set only if the list is non-empty; otherwise it keeps its previous value.
        if (dramaList.size > 0) {
            firstDrama = dramaList[0]
        }
        return this
    }

    /**
     * Compares the id of the first item only, so other list entries never match.
     */
    override fun createForId(dramaId: String): PopularItemBase? {
        val drama = firstDrama?.dramaInfo ?: return null
        val id = drama.dramaId
        return if (id != null && id == dramaId) {
            firstDrama
        } else null
    }

}
