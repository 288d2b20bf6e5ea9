/*
 * Binds a feed row showing two dramas side by side from a DoubleTemplate. Both cover views are
 * sized once in the constructor and filled on each bind. bind shows the row title, binds the first
 * two dramas and reports a display event for each drama in the list. A tap is mapped by view id to
 * index 0 or 1, and openDrama opens that drama through FeedClickHandler.
 */
package com.baidu.drama.app.popular.template.card

import android.content.Context
import android.view.View
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.entity.template.DoubleTemplate
import com.baidu.drama.app.popular.entity.template.DramaListEntity
import com.baidu.drama.app.popular.feed.FeedClickHandler
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.template.TplOneImgDramaView
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.popular.view.TplTitleSpaceView
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R

class DramaPairHolder(
        mFeedAction: FeedAction,
        mRoot: View
): FeedViewHolder(mRoot), View.OnClickListener {
    private var itemList : DramaListEntity? = null
    private var titleSpace = itemView.findViewById<TplTitleSpaceView>(R.id.tpl_title)
    private var firstDrama = itemView.findViewById<TplOneImgDramaView>(R.id.tpl_drama_one)
    private var secondDrama = itemView.findViewById<TplOneImgDramaView>(R.id.tpl_drama_two)
    private var itemWidth = 0
    private var itemHeight = 0
    private var position = 0
    val feedAction = mFeedAction

    init {
        firstDrama?.setLogProvider(feedAction.logProvider)
        secondDrama?.setLogProvider(feedAction.logProvider)

        // The two columns share the screen width minus 38dip. For example, a 1080px screen where
        // 38dip is 114px gives (1080 - 114) / 2 = 483px wide and 483 * 4 / 3 = 644px tall.
        itemWidth = (DisplayUtils.getScreenWidth(itemView.context) - DisplayUtils.dip2px(itemView.context, 38f)) / 2
        itemHeight = itemWidth * 4 / 3
        firstDrama?.setImageSize(itemWidth, itemHeight)
        secondDrama?.setImageSize(itemWidth, itemHeight)
        firstDrama?.setOnClickListener(this)
        secondDrama?.setOnClickListener(this)
    }

    override fun bind(feedItem: FeedItem?, position: Int) {
        this.position = position
        // Any other item type returns here, leaving the previous binding in place.
        if (feedItem !is DoubleTemplate) {
            return
        }
        if (position == 0) {
            PopularUbcLogger.updateSlotCount(feedItem)
        }
        itemList = feedItem
        titleSpace?.bindTitle(feedItem.title, position)

        itemList?.dramaList?.apply {
            // This return exits bind itself, so with fewer than two dramas no display reports are
            // sent and both views keep their old models.
            if (size < 2) {
                return
            }
            firstDrama?.bindModel(this[0])
            secondDrama?.bindModel(this[1])
        }

        itemList?.dramaList?.apply {
            // A report is sent for every drama in the list, not only the two shown, each with its
            // index as the column.
            for ((index, drama) in this.withIndex()){
                val map = mutableMapOf<String, Any>()
                map.put("column", index.toString())
                val ubcBuilderCard = DisplayReporter.getReportByPage(feedAction.logProvider.page, feedAction.logProvider.subpage, true)
                ubcBuilderCard.addDramaReport(drama.dramaInfo, position, map, GrLocalType.FEED_LOC)
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tpl_drama_one -> {
                openDrama(view.context, 0)
            }
            R.id.tpl_drama_two -> {
                openDrama(view.context, 1)
            }
        }
    }

    /**
     * The index must be below the list size. The watch record is used when it is playable;
     * otherwise the first episode is used when hasPlayableEpisodes is true. If neither applies,
     * nothing opens.
     */
    private fun openDrama(context : Context, index: Int){
        val feedItem = itemList ?: return

        val size = if (feedItem.dramaList == null) 0 else feedItem.dramaList.size
        if (size <= index) {
            return
        }

        val item = feedItem.dramaList?.get(index) ?: return
        // 如果已看信息为空, 则不处理
        var watchInfo = if (item.hasPlayableWatchInfo()) item.watchInfo else null
        if (watchInfo == null && item.hasPlayableEpisodes()) {
            watchInfo = item.episodes[0]
        }
        if (watchInfo == null) {
            return
        }
        FeedClickHandler.openFeedItemAt(itemView.context, position, index, watchInfo, item, feedAction)
    }
}
