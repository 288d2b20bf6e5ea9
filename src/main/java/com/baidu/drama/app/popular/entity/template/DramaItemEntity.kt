/*
 * Wraps one drama item taken from the first entry of the "drama_list" array. parseOneColumn fills
 * it, and isDisplayable, getEntity and createForId all read that single item.
 */
package com.baidu.drama.app.popular.entity.template

import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.popular.entity.PopularDramaItem
import com.baidu.drama.app.popular.entity.PopularItemBase
import org.json.JSONObject

class DramaItemEntity(type: Int) : PopularTemplate(type) {
    private var singleDrama: PopularDramaItem? = null
    val drama: PopularDramaItem?
        get() = singleDrama

    /**
     * Calls buildPlayer on every read, and nothing is cached here; the result is null when no item
     * was parsed.
     */
    val detail: DetailFeedEntity?
        get() = singleDrama?.buildPlayer()

    override fun isDisplayable(): Boolean = singleDrama?.isDisplayable ?: false


    override fun getEntity(): FeedEntity? = detail

    override fun getViewType(): Int = 1

    override fun parseFromJson(json: JSONObject?): PopularTemplate? {
        return parseOneColumn(json)
    }

    fun parseOneColumn(json: JSONObject?): DramaItemEntity {
        val jsonObject = json ?: return this
        super.parseFromJson(jsonObject)
        val dramaList = jsonObject.optJSONArray("drama_list")

        // A missing or empty array skips the assignment. optJSONObject gives null for a non-object
        // first element, and later entries are ignored.
        if ((dramaList?.length() ?: 0) > 0) {
            singleDrama = PopularDramaItem.factory.create(dramaList?.optJSONObject(0))
        }
        return this
    }

    override fun createForId(dramaId: String): PopularItemBase? {
        // Only the single item can match: it is returned when its dramaId equals the argument,
        // otherwise null.
        val dramaDetail = singleDrama?.dramaInfo ?: return null
        val id = dramaDetail.dramaId
        return if (id != null && id == dramaId) {
            singleDrama
        } else null
    }
}
