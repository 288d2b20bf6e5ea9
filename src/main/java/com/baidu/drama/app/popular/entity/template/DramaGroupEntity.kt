/*
 * Holds a feed template whose "drama_list" array is parsed into PopularContinueItem entries.
 * parseGroup fills the list, and isDisplayable and createForId read it. detailGroup turns the
 * items into one LinkageFeedEntity, which getEntity hands to the feed. The group is built once on
 * first read and then reused, so parseGroup must run before detailGroup is first read.
 */
package com.baidu.drama.app.popular.entity.template

import com.baidu.drama.app.detail.feed.LinkageFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.popular.entity.PopularContinueItem
import com.baidu.drama.app.popular.entity.PopularItemBase
import org.json.JSONObject

class DramaGroupEntity(type: Int) : PopularTemplate(type) {
    private var _detailGroup: LinkageFeedEntity? = null
    private val _dramaList = ArrayList<PopularContinueItem>()

    val dramaList: List<PopularContinueItem>
        get() = _dramaList

    /**
     * Built on first read by adding each item's buildPlayer result and skipping items whose player
     * is null; later reads return the same object.
     */
    val detailGroup: LinkageFeedEntity?
        get() {
            if (_detailGroup == null) {
                _detailGroup = LinkageFeedEntity()
                for (drama in _dramaList) {
                    val player = drama.buildPlayer()
                    if (player != null) {
                        _detailGroup?.addEntity(player)
                    }
                }
            }
            return _detailGroup
        }

    override fun getViewType(): Int = 1

    override fun isDisplayable(): Boolean {
            // Only a list of exactly one item can be shown, so 0 or 2 items give false even when
            // each item is displayable.
            if (_dramaList.size != 1) {
                return false
            }
            for (drama in _dramaList) {
                if (!drama.isDisplayable) {
                    return false
                }
            }
            return true
        }

    override fun getEntity(): FeedEntity? = detailGroup

    override fun parseFromJson(json: JSONObject?): PopularTemplate? {
        return parseGroup(json)
    }

    fun parseGroup(json: JSONObject?): DramaGroupEntity {
        // A null input leaves the entity unchanged and returns it as is.
        val jsonObject = json ?: return this
        super.parseFromJson(jsonObject)
        val arr = jsonObject.optJSONArray("drama_list")
        if (arr != null) {
            val size = arr.length()
            // The list is cleared only when the array exists, so a response without "drama_list"
            // keeps the earlier items.
            _dramaList.clear()
            for (i in 0 until size) {
                // getJSONObject throws JSONException for a non-object element, which stops the
                // loop with the list partly filled.
                val item = arr.getJSONObject(i)
                // Items are created with this template's type, and null results are dropped, so
                // list indices need not match array indices.
                val drama = PopularContinueItem.factory.create(item, type)
                if (drama != null) {
                    _dramaList.add(drama)
                }
            }
        }
        return this
    }

    /**
     * A linear scan returns the first item whose dramaId equals the argument; items with no info
     * or no id never match.
     */
    override fun createForId(dramaId: String): PopularItemBase? {
        for (dramaItem in _dramaList) {
            val drama = dramaItem.dramaInfo
            if (drama != null) {
                val id = drama.dramaId
                if (id != null && id == dramaId) {
                    return dramaItem
                }
            }
        }
        return null
    }

}
