/*
 * Abstract base for templates backed by a list of PopularDramaItem parsed from "drama_list".
 * parseFromJson delegates to the overridable parseDramaList. Subclasses override it to call their
 * own parser, which calls this class's version through super, so the list is filled before they
 * pick items from it. By default every instance counts as displayable and offers no feed entity.
 */
package com.baidu.drama.app.popular.entity.template

import com.baidu.drama.app.popular.entity.PopularDramaItem
import com.baidu.drama.app.popular.entity.PopularItemBase
import com.baidu.drama.app.feed.framework.FeedEntity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 适用于普通剧集列表的模板Entity
 */
abstract class DramaListEntity(type: Int) : PopularTemplate(type) {
    private val _dramaList: MutableList<PopularDramaItem> = ArrayList()

    val dramaList: List<PopularDramaItem>
        get() = _dramaList

    override fun isDisplayable(): Boolean = true

    override fun getEntity(): FeedEntity? = null

    @Throws(JSONException::class)
    override fun parseFromJson(json: JSONObject?): PopularTemplate? {
        return parseDramaList(json)
    }

    /**
     * This is open so that a parseFromJson call made through this class reaches the subclass
     * parser.
     */
    @Throws(JSONException::class)
    open fun parseDramaList(json: JSONObject?): DramaListEntity {
        val jsonObject = json ?: return this
        super.parseFromJson(jsonObject)
        val arr: JSONArray? = jsonObject.optJSONArray("drama_list")
        if (arr != null) {
            var size = arr.length()
            // The list is cleared only when the array is present, so an absent key keeps the
            // earlier items.
            _dramaList.clear()
            for (i in 0 until size) {
                // Throws JSONException when an element is not an object, which aborts the parse
                // with the list partly filled.
                val item = arr.getJSONObject(i)
                val drama = PopularDramaItem.factory.create(item)
                if (drama != null) {
                    // Each item gets the template's url as it stands after super.parseFromJson,
                    // which runs first.
                    drama.url = url
                    _dramaList.add(drama)
                }
            }
        }
        return this
    }

    /**
     * The first item whose dramaId equals the argument wins; items lacking info or an id are
     * skipped.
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
