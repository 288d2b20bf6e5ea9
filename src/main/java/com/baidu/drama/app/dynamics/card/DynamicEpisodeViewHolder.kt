/*
 * Card for an episode-update dynamic: after the base bind it fills the episode view and reports
 * drama and episode displays. On click it logs the drama and episode clicks, wraps the entity's
 * detail info in an EpisodeLinkage registered with RefreshManager, and launches the entity's
 * scheme with a bundle that carries the linkage key, the source page and the comment flags.
 * EpisodeLinkage is a fixed data source that only hands its list over by key; its refresh, reset
 * and listener methods do nothing.
 */
package com.baidu.drama.app.dynamics.card

import android.os.Bundle
import android.view.View
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.feed.DetailListener
import com.baidu.drama.app.dynamics.callback.EpisodePraiseController
import com.baidu.drama.app.dynamics.entity.DynamicEntity
import com.baidu.drama.app.dynamics.entity.EpisodeDynamicEntity
import com.baidu.drama.app.dynamics.view.DynamicEpisodeUpdateView
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.refresh.RefreshManager
import com.baidu.drama.app.refresh.Refreshable
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.mv.drama.R

/**
 * DramaVH .
 *
 */
class DynamicEpisodeViewHolder(
    mFeedAction: FeedAction,
    mRoot: View
) : DynamicBaseViewHolder(mFeedAction, mRoot) {
    private var episodeUpdateView: DynamicEpisodeUpdateView? =
        mRoot.findViewById(R.id.dynamic_view_layout)

    /**
     * Runs after the base init, so footer is already looked up; it replaces the footer's
     * interaction handler with an EpisodePraiseController built from the footer's own praise
     * controller and callback.
     */
    init {
        val dynamicFooter = footer
        dynamicFooter?.mInteractHandleProxy =
            EpisodePraiseController(
                mRoot.context, dynamicFooter?.mPraiseController,
                dynamicFooter?.mInteractCallBack
            )
    }

    override fun bind(item: FeedItem?, position: Int) {
        super.bind(item, position)
        // The base bind has already stored the entity; this safe cast skips the episode extras for
        // any other DynamicEntity type.
        val episodeDynamicEntity = item as? EpisodeDynamicEntity
        episodeDynamicEntity?.let {
            episodeUpdateView?.bindEpisode(it.episodeInfo, it.dramaInfo)
            // One card yields two display reports: the drama with GrLocalType.OTHER_LOC and the
            // episode, both at the same position.
            DisplayReporter.getReportByPage(
                feedAction.logProvider.page, feedAction.logProvider.subpage, true
            ).addDramaReport(it.dramaInfo, position, null, GrLocalType.OTHER_LOC)
            DisplayReporter.getReportByPage(
                feedAction.logProvider.page, feedAction.logProvider.subpage, true
            ).addEpisodeReport(it.episodeInfo, position)
        }
    }

    override fun onItemClick(
        pageInfo: PageInfoProvider?,
        entity: DynamicEntity?, position: Int, isComment: Boolean
    ) {
        val episodeDynamicEntity = entity as? EpisodeDynamicEntity
        episodeDynamicEntity?.let {
            val dramaLogExt = it.dramaInfo?.logExt
            val episodeLogExt = it.episodeInfo?.logExt

            // Drama and episode clicks are logged here, and the bundle below sets
            // key_log_drama_click and key_log_episode_click to false and key_log_video_click to
            // true.
            PopularUbcLogger.logDramaItemClick(pageInfo, position, it.dramaInfo)
            PopularUbcLogger.logEpisodeClick(
                pageInfo, it.dramaInfo?.dramaId, position,
                it.episodeInfo?.episodeId, episodeLogExt
            )
            // The list holds zero or one item; when buildDetailInfo returns null it stays empty,
            // yet the linkage is still registered and its key is still sent.
            val list = mutableListOf<FeedEntity>()
            val buildDetailInfo = it.buildDetailInfo()
            buildDetailInfo?.let { list.add(it) }
            val episodeLinkage = EpisodeLinkage(list)

            // Registration comes before the launch so that the key put in key_data_linkage can be
            // found in RefreshManager.
            RefreshManager.getInstance().register(episodeLinkage)

            val bundle = Bundle()
            // The elvis binds tighter than ==, so the test is (commentCount ?: 0) == 0: with no
            // interactInfo or 0 comments the input opens by itself, while with 5 comments it does
            // not.
            if (isComment) {
                bundle.putString("thread_id", it.threadId)
                bundle.putBoolean(
                    "key_auto_invoke_comment_input",
                    it.interactInfo?.commentCount ?: 0 == 0
                )
            }

            bundle.putString(
                "key_data_linkage",
                episodeLinkage.key
            )
            bundle.putBoolean("key_log_drama_click", false)
            bundle.putBoolean("key_log_episode_click", false)
            bundle.putBoolean("key_log_video_click", true)
            bundle.putString("prepage", feedAction.logProvider.page)
            bundle.putString("presubpage", feedAction.logProvider.subpage)
            // The scheme comes from entityValue rather than the entity parameter; the base
            // listeners pass entityValue, so both are the same object here.
            SchemeLauncher.launchSchemeWithExtras(
                mRoot.context,
                entityValue?.cmd, bundle
            )
        }
    }

    /**
     * Episode Linkage.
     *
     */
    class EpisodeLinkage(private val linkageEntities: List<FeedEntity>) :
        DetailListener {

        override fun refresh() {
        }

        override fun onDramaUpdate(dramaInfo: DramaDetail, detailPageIndex: Int) {
        }

        override fun onEpisodeSelected(
            dramaId: String,
            episodeId: String,
            detailPageIndex: Int
        ) {
        }

        /**
         * The key is the fixed prefix plus this instance's hashCode, so each click's new linkage
         * gets its own key string.
         */
        override fun getKey(): String {
            return "dynamicEpisode" + ":" + hashCode()
        }

        override fun getItems(): List<FeedEntity> {
            return linkageEntities
        }

        /**
         * Always reports non-empty and loading, even when the list holds no item.
         */
        override fun isEmpty(): Boolean {
            return false
        }

        override fun isLoading(): Boolean {
            return true
        }

        override fun reset() {
        }

        override fun addListener(l: Refreshable.RefreshListener?) {
        }

        override fun removeListener(l: Refreshable.RefreshListener?) {
        }

    }
}
