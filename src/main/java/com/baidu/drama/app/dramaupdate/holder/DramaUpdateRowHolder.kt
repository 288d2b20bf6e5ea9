/*
 * Shows one StatusUpdateEntity as a feed row and opens the player when the row is tapped. bind
 * stores the entity and fills the cover, title, tags, subscribe label, update text and update
 * time. It styles the update text by status code and logs an exposure tagged "update". The click
 * listener from init uses the stored entity and logs a click before handing the chosen episode to
 * FeedClickHandler. If no entity is bound, a tap does nothing.
 */
package com.baidu.drama.app.dramaupdate.holder

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.baidu.drama.app.dramadetail.view.DramaTagTextView
import com.baidu.drama.app.dramaupdate.UpdateLogger
import com.baidu.drama.app.dramaupdate.model.StatusUpdateEntity
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.feed.FeedClickHandler
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.popular.view.TplSubscribeDramaLabelView
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView

class DramaUpdateRowHolder(
        private val mFeedAction: FeedAction,
        mRoot: View) : FeedViewHolder(mRoot) {

    /**
     * Parsed once per holder and reused for the status-2 highlight in bind.
     */
    private val accentColor = Color.parseColor("#43FCBA")

    private val coverView: SimpleDraweeView? = mRoot.findViewById(R.id.drama_cover_view)
    private val titleView: TextView? = mRoot.findViewById(R.id.drama_title_view)
    private val tagView: DramaTagTextView? = mRoot.findViewById(R.id.drama_label)
    private val subscribeView: TplSubscribeDramaLabelView? = mRoot.findViewById(R.id.drama_subscribe)
    private val descView: TextView? = mRoot.findViewById(R.id.drama_desc_view)
    private val updateInfoView: TextView? = mRoot.findViewById(R.id.update_info_view)

    private var item: StatusUpdateEntity? = null

    init {
        mRoot.setOnClickListener {
            openPlayer()
        }
    }

    override fun bind(feedItem: FeedItem?, position: Int) {
        // This is a safe cast, so a null or other item type leaves item null. The text fields are
        // then cleared and later taps are ignored.
        item = feedItem as? StatusUpdateEntity

        DraweeImageLoader
                .with(itemView.context)
                .load(item?.dramaInfo?.posterVertical)
                .resizeDip(108, 144)
                .into(coverView)

        titleView?.text = item?.dramaInfo?.title
        tagView?.setDramaTagStart(item?.dramaInfo?.feedLabels)
        // The "update" location tag matches the one used for the exposure and click logs below.
        subscribeView?.setLogLoc("update")
        subscribeView?.setLogProvider(mFeedAction.logProvider)
        subscribeView?.setDramaSubscribeInfo(item?.dramaInfo?.subscribeInfo)
        updateInfoView?.text = item?.updateText

        // Only status code 2 gets the episode-number background and the accent color; a null
        // entity counts as 0. The else branch resets both, because a recycled view may still carry
        // the styling from a previous item.
        if ((item?.statusCode ?: 0) == 2) {
            updateInfoView?.setBackgroundResource(R.drawable.episode_num_bg)
            updateInfoView?.setTextColor(accentColor)
        } else {
            updateInfoView?.setBackgroundDrawable(null)
            updateInfoView?.setTextColor(Color.WHITE)
        }

        // The description slot shows the drama's update-time text, not a description.
        descView?.text = item?.dramaInfo?.updateTimeText
        UpdateLogger.logEndRecommendExposure(mFeedAction.logProvider, item?.dramaInfo, position, "update")
    }

    private fun openPlayer() {
        val feedItem = this.item ?: return

        // prefer the watch-info episode, then fall back to the first episode
        var episode: DramaEpisode? = null
        if (feedItem.hasPlayableWatchInfo()) {
            episode = feedItem.watchInfo
        }
        if (episode == null && feedItem.hasPlayableEpisodes()) {
            episode = feedItem.episodes?.get(0)
        }

        if (episode != null) {
            val logProvider = mFeedAction.logProvider
            // The click is logged only when an episode was found. It uses adapterPosition read at
            // tap time and the same "update" tag as the exposure.
            PopularUbcLogger.logDramaItemClickWithExtra(logProvider, adapterPosition, 0,
                    feedItem.dramaInfo, "update")
            // Unlike the premiere row, this holder passes false as the first of the three trailing
            // flags.
            FeedClickHandler.openFeedItemWithOptions(itemView.context,
                    adapterPosition, 0, episode, feedItem, mFeedAction,
                    false, false, false)
        }
    }
}
