/*
 * Turns a tap on a feed item into navigation. It chooses which episode to open, fills a Bundle
 * with logging and playback extras, starts preloading that episode's video and launches its scheme
 * command. openFeedItem and openFeedItemAt are shorthands that set subPosition to 0 and both
 * logging flags to true, then delegate to openFeedItemWithOptions. Which episode is opened and
 * where playback resumes both depend on the episode's playProgressInfo and its type.
 */
package com.baidu.drama.app.popular.feed

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.popular.entity.PopularItemBase
import com.baidu.drama.app.popular.feedcache.GrHelper
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.minivideo.player.foundation.preload.PreloadItem
import com.baidu.minivideo.player.foundation.preload.PreloadScheduler

object FeedClickHandler {

    fun openFeedItem(context: Context, position: Int, item: DramaEpisode?,
                     proxy: PopularItemBase?, feedAction: FeedAction) {
        openFeedItemAt(context, position, 0, item, proxy, feedAction)
    }

    fun openFeedItemAt(context: Context, position: Int, subPosition: Int, item: DramaEpisode?,
                       proxy: PopularItemBase?, feedAction: FeedAction) {
        openFeedItemWithOptions(context, position, subPosition, item, proxy,
                feedAction, true, true)
    }

    fun openFeedItemWithOptions(context: Context, position: Int, subPosition: Int, episode: DramaEpisode?,
                                proxy: PopularItemBase?, feedAction: FeedAction,
                                logDrama: Boolean, logEpisode: Boolean, logClick: Boolean = true,
                                feedTplName: String = "") {
        // A null episode opens nothing and logs nothing.
        if (episode == null) {
            return
        }

        // a finished episode opens the next one to watch instead
        var openEpisode: DramaEpisode? = episode
        // The swap happens only for a type 1 episode whose progress is finished and that has a
        // nextWatchInfo; in every other case the tapped episode is opened.
        val progress = episode.playProgressInfo
        if (progress != null && progress.isFinish && episode.playProgressInfo?.nextWatchInfo != null
                && episode.type == 1) {
            openEpisode = episode.playProgressInfo?.nextWatchInfo
        }

        val intent = Bundle()
        if (!TextUtils.isEmpty(feedTplName)) {
            intent.putString("feed_tpl_name", feedTplName)
        }
        intent.putString("key_data_linkage", feedAction.feedKey)
        // The drama click is logged with proxy's dramaInfo, but the episode click below uses
        // openEpisode, so after a swap the episode log names the next episode and not the one
        // tapped.
        if (logDrama) {
            intent.putBoolean("key_log_drama_click", false)
            PopularUbcLogger.logDramaItemClickWithIndex(feedAction.logProvider, position, subPosition, proxy?.dramaInfo)
        }
        if (logEpisode) {
            intent.putBoolean("key_log_episode_click", false)
            PopularUbcLogger.logEpisodeItemClick(feedAction.logProvider, openEpisode?.dramaId,
                    position, subPosition, openEpisode?.episodeId, openEpisode?.logExt)
        }
        intent.putString("feed_tpl_id", proxy?.feedTplId)
        intent.putString("prepage", feedAction.logProvider.page)
        intent.putString("presubpage", feedAction.logProvider.subpage)
        // Resume time is set only for a type 1 episode that has been played but not finished; a
        // swapped-in next episode with no play history gets no play_at, and a null playAt is
        // stored as 0.0.
        if (openEpisode != null && openEpisode.playProgressInfo?.hasPlayed() == true
                && openEpisode.playProgressInfo?.isFinish == false
                && openEpisode.type == 1) {
            intent.putDouble("play_at", openEpisode.playProgressInfo?.playAt ?: 0.0)
        }

        openScheme(context, openEpisode, intent)

        // Runs after the scheme launch has started, and it records proxy's drama, not the episode.
        if (logClick) {
            GrHelper.recordClick(proxy?.dramaInfo, GrLocalType.FEED_LOC)
        }
    }

    /**
     * Preloading starts before the scheme launches; with a null episode no preload starts and a
     * null cmd is passed to the launcher.
     */
    fun openScheme(context: Context, episode: DramaEpisode?, bundle: Bundle) {
        reportPlay(episode)
        SchemeLauncher.launchSchemeWithExtras(context, episode?.cmd, bundle)
    }

    private fun reportPlay(episode: DramaEpisode?) {
        if (episode == null) {
            return
        }
        // Built from type 1, the episode's clarity playUrl and its prefetchSize; the size falls
        // back to 0 when any link in that chain is null.
        val preloadItem = PreloadItem(1, getPlayId(episode),
                getPlayPosition(episode))
        PreloadScheduler.getInstance().startPreload(preloadItem)
    }

    private fun getPlayId(episode: DramaEpisode?): String? {
        return episode?.videoInfo?.clarity?.playUrl
    }

    private fun getPlayPosition(episode: DramaEpisode?): Long {
        return episode?.videoInfo?.clarity?.prefetchSize ?: 0L
    }
}
