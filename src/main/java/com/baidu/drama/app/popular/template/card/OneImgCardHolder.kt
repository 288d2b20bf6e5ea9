/*
 * Binds a drama item into a half-screen-wide single-image card and opens that drama when the card
 * is tapped. The constructor sizes the inner drama view and passes it the log provider. bind
 * stores the entity, fills the view and queues a display report. The click path reads the stored
 * entity, so a tap before any matching bind does nothing.
 */
package com.baidu.drama.app.popular.template.card

import android.view.View
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.entity.template.DramaItemEntity
import com.baidu.drama.app.popular.feed.FeedClickHandler
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.template.TplOneImgDramaView
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R

class OneImgCardHolder(
    private val feedAction: FeedAction,
    mRoot: View
) : FeedViewHolder(mRoot) {

    private var item: DramaItemEntity? = null
    private var imgDramaView: TplOneImgDramaView? = null

    init {
        imgDramaView = mRoot.findViewById(R.id.tpl_one_image_drama_view)

        val rootWidth = DisplayUtils.getScreenWidth(itemView.context)
        // Same two-column sizing as the banner card: (screen width - 42dp) / 2 at a 3:4
        // width-to-height ratio, using integer division.
        val imgWidth = (rootWidth - DisplayUtils.dip2px(itemView.context, 42f)) / 2
        val imgHeight = imgWidth * 4 / 3
        imgDramaView?.setImageSize(imgWidth, imgHeight)
        imgDramaView?.setLogProvider(feedAction.logProvider)
        mRoot.setOnClickListener { openDetail() }
    }

    override fun bind(feedItem: FeedItem?, position: Int) {
        // Items of other types are ignored, leaving the previous drama bound.
        if (feedItem is DramaItemEntity) {
            item = feedItem
            if (position == 0) {
                PopularUbcLogger.updateSlotCount(feedItem)
            }
            imgDramaView?.bindModel(feedItem.drama)
            // Column is always "0" here; the report is keyed to the bind-time position and the
            // feed location type.
            val params =
                mutableMapOf<String, Any>("column" to "0")
            DisplayReporter
                .getReportByPage(feedAction.logProvider.page, feedAction.logProvider.subpage,
                    true)
                .addDramaReport(item?.drama?.dramaInfo, position, params, GrLocalType.FEED_LOC)
        }
    }

    private fun openDetail() {
        item?.drama?.let {
            // Resolution order: the watch-history episode if it is playable, otherwise the first
            // episode if any are playable, otherwise no navigation at all. For example, with no
            // playable watch info but three playable episodes, episodes[0] is opened.
            val episode = if (it.hasPlayableWatchInfo()) it.watchInfo else null
            val target = episode ?: if (it.hasPlayableEpisodes()) it.episodes[0] else null
            target?.let { playEpisode ->
                FeedClickHandler.openFeedItemWithOptions(
                    itemView.context, adapterPosition, 0, playEpisode, it,
                    feedAction, true, false, true
                )
            }
        }

    }

}
