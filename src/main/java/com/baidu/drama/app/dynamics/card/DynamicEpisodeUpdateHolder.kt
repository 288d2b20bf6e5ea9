/*
 * Binds a feed card showing a drama's periphery video update, adds display reports for the drama
 * and its video, and opens a detail page on click. On click it logs the drama and video clicks,
 * wraps the entity's detail data in a DynamicPeripheryLinkage, and registers that linkage with
 * RefreshManager. It then launches the entity's scheme with the linkage key in the extras. Footer
 * praise actions go through an EpisodePraiseController.
 */
package com.baidu.drama.app.dynamics.card

import android.os.Bundle
import android.view.View
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.detail.feed.DetailListener
import com.baidu.drama.app.dynamics.callback.EpisodePraiseController
import com.baidu.drama.app.dynamics.entity.DynamicEntity
import com.baidu.drama.app.dynamics.entity.PeripheryDynamicEntity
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

class DynamicEpisodeUpdateHolder(mFeedAction: FeedAction, mRoot: View)
    : DynamicBaseViewHolder(mFeedAction, mRoot) {

    private var episodeUpdateView: DynamicEpisodeUpdateView? = null

    init {

        episodeUpdateView = mRoot.findViewById(R.id.dynamic_view_layout)
        // The base class creates footer, and its initialization runs before this block; the new
        // handler reuses the footer's own praise controller and callback.
        footer?.mInteractHandleProxy = EpisodePraiseController(mRoot.context, footer?.mPraiseController, footer?.mInteractCallBack)
    }

    override fun bind(item: FeedItem?, position: Int) {
        super.bind(item, position)
        // Items of any other type get only the base binding: the episode view is not rebound and
        // no display report is added.
        val entity = item as? PeripheryDynamicEntity ?: return
        episodeUpdateView?.bindEpisode(entity.peripheryInfo, entity.dramaInfo)

        // Each bind adds two reports at the same position, one for the drama and one for its
        // periphery video, both under the feed log provider's page and subpage.
        DisplayReporter.getReportByPage(feedAction.logProvider.page, feedAction.logProvider.subpage, true)
                .addDramaReport(entity.dramaInfo, position, null, GrLocalType.OTHER_LOC)

        DisplayReporter.getReportByPage(feedAction.logProvider.page, feedAction.logProvider.subpage, true)
                .addVideoReport(entity.peripheryInfo, entity.peripheryInfo?.videoInfo, position, null)
    }


    override fun onItemClick(pageInfo: PageInfoProvider?, dynamicEntity: DynamicEntity?, position: Int, fromComment: Boolean) {
        val entity = dynamicEntity as? PeripheryDynamicEntity ?: return
        PopularUbcLogger.logDramaItemClick(pageInfo, position, entity.dramaInfo)

        PopularUbcLogger.logVideoClick(pageInfo, entity.dramaInfo?.dramaId, entity.peripheryInfo,
                position, entity.peripheryInfo?.videoInfo?.vid, entity.peripheryInfo?.videoInfo)

        // If buildDetailInfo returns null, the list stays empty and an empty linkage is still
        // registered.
        val feedList = arrayListOf<DetailFeedEntity>()
        val detailFeed = entity.buildDetailInfo()
        detailFeed?.let {
            feedList.add(it)
        }
        // The linkage is registered before the launch, so RefreshManager already holds it when the
        // scheme starts; only its key goes into the extras.
        val linkage = DynamicPeripheryLinkage(feedList)
        RefreshManager.getInstance().register(linkage)

        val extras = Bundle()
        // The thread id is added only when the click came from the comment area.
        if (fromComment) {
            extras.putString("thread_id", entity.threadId)
        }
        extras.putString("key_data_linkage", linkage.key)
        extras.putBoolean("key_log_drama_click", false)
        extras.putBoolean("key_log_episode_click", false)
        extras.putBoolean("key_log_video_click", true)

        extras.putString("prepage", feedAction.logProvider.page)
        extras.putString("presubpage", feedAction.logProvider.subpage)
        SchemeLauncher.launchSchemeWithExtras(mRoot.context, entityValue?.cmd, extras)
    }

    /**
     * Serves the fixed list given at construction; loading, listener and update callbacks do
     * nothing, and isEmpty returns false whatever the list size.
     */
    class DynamicPeripheryLinkage(private val linkageEntityList: List<FeedEntity>) : DetailListener {
        override fun isLoading(): Boolean {
            return true
        }

        override fun refresh() {

        }

        override fun reset() {
        }

        override fun getItems(): List<FeedEntity> {
            return linkageEntityList
        }

        override fun isEmpty(): Boolean {
            return false
        }

        override fun addListener(listener: Refreshable.RefreshListener?) {
        }

        override fun removeListener(listener: Refreshable.RefreshListener?) {
        }

        override fun onDramaUpdate(dramaInfo: DramaDetail, fromPage: Int) {
        }

        override fun onEpisodeSelected(dramaId: String, episodeId: String, selectionFrom: Int) {
        }

        override fun getKey(): String {
            // The class does not override hashCode, so the key comes from the identity hash and
            // separate instances normally get separate keys.
            return "dynamicPeriphery:${hashCode()}"
        }

    }

}
