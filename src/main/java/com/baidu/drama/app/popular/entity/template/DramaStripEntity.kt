/*
 * Strip template with view type 3 that keeps the full parsed list but exposes only its first item.
 * That item drives display, the player entity and id lookup.
 */
package com.baidu.drama.app.popular.entity.template

import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.popular.entity.PopularDramaItem
import com.baidu.drama.app.popular.entity.PopularItemBase
import org.json.JSONObject

class DramaStripEntity(type: Int) : DramaListEntity(type) {
    private var firstDrama: PopularDramaItem? = null

    val drama: PopularDramaItem?
        get() = firstDrama

    val detail: DetailFeedEntity?
        get() = firstDrama?.buildPlayer()

    override fun isDisplayable(): Boolean = firstDrama?.isDisplayable ?: false

    override fun getEntity(): FeedEntity? = detail

    override fun getViewType(): Int = 3

    override fun parseFromJson(json: JSONObject?): PopularTemplate? {
        return parseStrip(json)
    }

    /**
     * Overridden so that both parse entry points run parseStrip. The super call inside it reaches
     * the base implementation rather than this override, so there is no recursion.
     */
    override fun parseDramaList(json: JSONObject?): DramaListEntity {
        return parseStrip(json)
    }

    fun parseStrip(json: JSONObject?): DramaStripEntity {
        val jsonObject = json ?: return this
        super.parseDramaList(jsonObject)
        // firstDrama is left unchanged when nothing was parsed; on a new entity it stays null and
        // isDisplayable returns false.
        if (dramaList.size > 0) {
            firstDrama = dramaList[0]
        }
        return this
    }

    /**
     * Only the first item is checked, so an id that matches dramaList[1] returns null.
     */
    override fun createForId(dramaId: String): PopularItemBase? {
        val drama = firstDrama?.dramaInfo ?: return null
        val id = drama.dramaId
        return if (id != null && id == dramaId) {
            firstDrama
        } else null
    }

}
