/*
 * Shows three equally sized drama covers under a title and opens a drama when a cover is tapped.
 * The constructor sizes the covers once from the display width and makes this holder their click
 * listener. `bind` keeps the list entity and row position in fields. It fills the three covers and
 * reports an exposure for the entries. `onClick` and `openDrama` later read those fields to pick
 * an episode and hand it to `FeedClickHandler`.
 */
package com.baidu.drama.app.popular.template.card

import android.content.Context
import android.view.View
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.entity.template.DramaListEntity
import com.baidu.drama.app.popular.entity.template.TripleTemplate
import com.baidu.drama.app.popular.feed.FeedClickHandler
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.template.TplOneImgDramaView
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.popular.view.TplTitleSpaceView
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R

class TplThreeDramaHolder(
    private val feedAction: FeedAction,
    root: View
) : FeedViewHolder(root), View.OnClickListener {
    private var titleView: TplTitleSpaceView? = null
    private var dramaOneView: TplOneImgDramaView? = null
    private var dramaTwoView: TplOneImgDramaView? = null
    private var dramaThreeView: TplOneImgDramaView? = null

    private var dramaGroup: DramaListEntity? = null
    private var position = 0
    private var itemWidth = 0
    private var itemHeight = 0

    init {
        titleView = itemView.findViewById(R.id.tpl_title)
        dramaOneView = itemView.findViewById(R.id.tpl_drama_one)
        dramaTwoView = itemView.findViewById(R.id.tpl_drama_two)
        dramaThreeView = itemView.findViewById(R.id.tpl_drama_three)
        dramaOneView?.setLogProvider(feedAction.logProvider)
        dramaTwoView?.setLogProvider(feedAction.logProvider)
        dramaThreeView?.setLogProvider(feedAction.logProvider)
        // three columns sharing the screen width minus 45dp of spacing, 3:4 aspect
        val width: Int = DisplayUtils.getDisplayWidth(itemView.context) - DisplayUtils.dip2px(itemView.context, 45.0f)
        // Integer division truncates. For example, a 1080px display where 45dp is 135px leaves
        // 945px, giving 315px wide and 420px tall covers.
        itemWidth = width / 3
        itemHeight = itemWidth * 4 / 3
        dramaOneView?.setImageSize(itemWidth, itemHeight)
        dramaTwoView?.setImageSize(itemWidth, itemHeight)
        dramaThreeView?.setImageSize(itemWidth, itemHeight)
        // All three covers share this listener, and `onClick` tells them apart by view id.
        dramaOneView?.setOnClickListener(this)
        dramaTwoView?.setOnClickListener(this)
        dramaThreeView?.setOnClickListener(this)
    }

    override fun bind(item: FeedItem, position: Int) {
        this.position = position
        if (item !is TripleTemplate) {
            return
        }
        if (position == 0) {
            PopularUbcLogger.updateSlotCount(item)
        }
        // Kept so that a later tap can find the entry behind the tapped cover.
        dramaGroup = item
        titleView?.bindTitle(item.title, position)
        dramaGroup?.dramaList?.let { dramaCardItemList ->
            if (dramaCardItemList.size < 3) {
                // `let` is inline, so this `return` leaves `bind` itself. With fewer than three
                // entries, the covers are not rebound and the exposure loop below never runs.
                return
            }
            dramaOneView?.bindModel(dramaCardItemList[0])
            dramaTwoView?.bindModel(dramaCardItemList[1])
            dramaThreeView?.bindModel(dramaCardItemList[2])
        }

        // 上报曝光
        dramaGroup?.dramaList?.let { dramaCardItemList ->
            for (i in dramaCardItemList.indices) {
                val drama = dramaCardItemList[i]
                val extraInfo = mutableMapOf<String, Any>()
                extraInfo["column"] = i.toString()
                // The reporter is fetched again for each entry from the feed's page and subpage.
                DisplayReporter.getReportByPage(feedAction.logProvider.page, feedAction.logProvider.subpage, true)
                        .addDramaReport(drama.dramaInfo, position, extraInfo, GrLocalType.FEED_LOC)
            }
        }
    }

    override fun onClick(view: View) {
        val context = view.context
        // The ids map to columns 0, 1 and 2, and any other id is ignored.
        when (view.id) {
            R.id.tpl_drama_one -> openDrama(context, 0)
            R.id.tpl_drama_two -> openDrama(context, 1)
            R.id.tpl_drama_three -> openDrama(context, 2)
            else -> {
            }
        }
    }

    private fun openDrama(context: Context, pos: Int) {
        // A missing group or list counts as zero entries. A tap before any successful bind
        // therefore returns, and so does tapping column 2 when the list holds 2 entries.
        val dramaCount = dramaGroup?.dramaList?.size ?: 0
        if (dramaCount <= pos) {
            return
        }
        val dramaCardItem = dramaGroup?.dramaList?.get(pos)
        if (dramaCardItem != null) {
            var dramaEpisode: DramaEpisode? = null
            // A playable watch record wins. Otherwise the first episode is used if the episodes
            // are playable. With neither, the tap does nothing.
            if (dramaCardItem.hasPlayableWatchInfo()) {
                dramaEpisode = dramaCardItem.watchInfo
            }
            if (dramaEpisode == null && dramaCardItem.hasPlayableEpisodes()) {
                dramaEpisode = dramaCardItem.episodes[0]
            }
            if (dramaEpisode != null) {
                // Both the row position saved in `bind` and the tapped column are passed on.
                FeedClickHandler.openFeedItemAt(context, position, pos, dramaEpisode, dramaCardItem, feedAction)
            }
        }
    }
}
