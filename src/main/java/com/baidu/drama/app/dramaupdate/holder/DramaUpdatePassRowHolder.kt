/*
 * Shows one premiere-update drama as a feed row and opens the player when the row is tapped. bind
 * stores the PremiereUpdateEntity in item. It fills the cover, title, subscribe label, category,
 * update text and tags from the entity's drama info, then reports the display for the page in the
 * FeedAction's log provider. The click listener set in init reads the stored item, so a tap before
 * the first bind does nothing. openPlayer picks an episode and passes it, with the item and the
 * FeedAction, to FeedClickHandler.
 */
package com.baidu.drama.app.dramaupdate.holder

import android.view.View
import android.widget.TextView
import com.baidu.drama.app.dramadetail.view.DramaTagTextView
import com.baidu.drama.app.dramaupdate.model.PremiereUpdateEntity
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.feed.FeedClickHandler
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.view.TplCategoryTextView
import com.baidu.drama.app.popular.view.TplSubscribeDramaLabelView
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView

class DramaUpdatePassRowHolder(
        private val mFeedAction: FeedAction,
        mRoot: View) : FeedViewHolder(mRoot) {

    private val coverView: SimpleDraweeView? = mRoot.findViewById(R.id.drama_cover_view)
    private val titleView: TextView? = mRoot.findViewById(R.id.drama_title_view)
    private val tagView: DramaTagTextView? = mRoot.findViewById(R.id.drama_label)
    private val subscribeView: TplSubscribeDramaLabelView? = mRoot.findViewById(R.id.drama_subscribe)
    private val categoryView: TplCategoryTextView? = mRoot.findViewById(R.id.drama_desc_view)
    private val updateInfoView: TextView? = mRoot.findViewById(R.id.update_info_view)

    /**
     * Holds the last bound entity. bind and the click handler share it, so a tap acts on the row
     * currently shown.
     */
    private var item: PremiereUpdateEntity? = null

    init {
        mRoot.setOnClickListener {
            openPlayer()
        }
    }

    override fun bind(feedItem: FeedItem?, position: Int) {
        // Hard cast: feedItem must be a PremiereUpdateEntity. A null or any other type throws
        // here.
        item = feedItem as PremiereUpdateEntity
        // Inside apply, item still refers to the holder property, which the line above has just
        // set to a non-null value.
        item?.apply {
            DraweeImageLoader
                    .with(this@DramaUpdatePassRowHolder.itemView.context)
                    .load(item?.dramaInfo?.posterVertical)
                    .resizeDip(108, 144)
                    .into(coverView)

            subscribeView?.setLogProvider(mFeedAction.logProvider)
            subscribeView?.setDramaSubscribeInfo(item?.dramaInfo?.subscribeInfo)
            titleView?.text = item?.dramaInfo?.title
            categoryView?.setCategoryDataAndRecommend(item?.dramaInfo)
            updateInfoView?.text = item?.updateText
            tagView?.setDramaTagStart(item?.dramaInfo?.feedLabels)
            // Runs on every bind, so each time the row is rebound at a position it is reported as
            // displayed again.
            DisplayReporter.getReportByPage(mFeedAction.logProvider.page, mFeedAction.logProvider.subpage, true)
                    .addDramaReport(item?.dramaInfo, position, null, GrLocalType.FEED_LOC)
        }
    }

    private fun openPlayer() {
        val feedItem = this.item ?: return

        // prefer the watch-info episode, then fall back to the first episode
        var episode: DramaEpisode? = null
        // For example, if the watch info is not playable but the episodes are, episode stays null
        // here and the first episode is used below.
        if (feedItem.hasPlayableWatchInfo()) {
            episode = feedItem.watchInfo
        }
        if (episode == null && feedItem.hasPlayableEpisodes()) {
            episode = feedItem.episodes?.get(0)
        }

        if (episode != null) {
            // Nothing opens when neither source is playable. adapterPosition is read at tap time
            // rather than taken from the position passed to bind.
            FeedClickHandler.openFeedItemWithOptions(itemView.context,
                    adapterPosition, 0, episode, feedItem, mFeedAction,
                    true, false, false)
        }
    }
}
