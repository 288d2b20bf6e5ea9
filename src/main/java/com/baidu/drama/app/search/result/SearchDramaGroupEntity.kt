/*
 * Models a group of dramas in search results. parseDramaList fills dramaList from the "drama_list"
 * array with SearchEpisodeEntity items. isDisplayable accepts the group only when it holds exactly
 * three displayable items. buildDetailModel merges the items' detail models into one
 * LinkageFeedEntity, which is built on first use and cached. Items added to or removed from
 * dramaList after that do not reach the cached model.
 */
package com.baidu.drama.app.search.result

import com.baidu.drama.app.detail.feed.LinkageFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.popular.entity.PopularItemBase
import com.baidu.drama.app.popular.entity.template.PopularTemplate
import org.json.JSONObject

class SearchDramaGroupEntity(viewType: Int) : PopularTemplate(viewType) {
    private var detailModel: LinkageFeedEntity? = null
    val dramaList: MutableList<SearchEpisodeEntity> = ArrayList()

    override fun getEntity(): FeedEntity? = buildDetailModel()

    /**
     * Always 3, whatever view type the constructor received.
     */
    override fun getViewType(): Int = 3

    override fun parseFromJson(json: JSONObject?): PopularTemplate {
        return parseDramaList(json)
    }

    /**
     * A null json leaves the entity unchanged. A missing "drama_list" keeps the current items,
     * while a present one replaces them.
     */
    fun parseDramaList(json: JSONObject?): SearchDramaGroupEntity {
        if (json == null) {
            return this
        }
        super.parseFromJson(json)
        val dramas = json.optJSONArray("drama_list")
        if (dramas != null) {
            val itemCount = dramas.length()
            dramaList.clear()
            for (i in 0 until itemCount) {
                // Entries for which parseItem returns null are skipped, so two valid entries out
                // of three fail isDisplayable.
                val info = SearchEpisodeEntity(type).parseItem(dramas.getJSONObject(i))
                if (info != null) {
                    dramaList.add(info as SearchEpisodeEntity)
                }
            }
        }
        return this
    }

    override fun isDisplayable(): Boolean {
            if (dramaList.size != 3) {
                return false
            }
            for (info in dramaList) {
                if (!info.isDisplayable()) {
                    return false
                }
            }
            return true
        }

    override fun createForId(dramaId: String): PopularItemBase? {
        for (info in dramaList) {
            val model = info.dramaInfo
            // Returns the first item whose drama id matches, or null when none does.
            if (model != null && model.dramaId != null && model.dramaId == dramaId) {
                return info
            }
        }
        return null
    }

    fun buildDetailModel(): LinkageFeedEntity? {
        if (detailModel == null) {
            detailModel = LinkageFeedEntity()
            for (dramaInfo in dramaList) {
                val entity = dramaInfo.detailModel
                if (entity != null) {
                    detailModel?.addEntity(entity)
                }
            }
        }
        return detailModel
    }

}
