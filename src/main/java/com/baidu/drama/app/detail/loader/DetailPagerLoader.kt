/*
 * Feeds a pager with drama entries taken from a DetailListener and builds an episode loader for
 * each drama page. The linkage listener forwards newly loaded DetailFeedEntity items as pages.
 * locateEpisode takes a snapshot of the current items into linkageItems and finds the drama and
 * episode to open. onLoadInitial then publishes that snapshot, so locateEpisode needs to run
 * before it. Load-more and refresh are handed back to the DetailListener, and onDestroy removes
 * the listener that init registered.
 */
package com.baidu.drama.app.detail.loader

import com.baidu.drama.app.refresh.Refreshable
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.detail.feed.DetailListener
import com.baidu.drama.app.detail.request.model.LinkageItem
import com.baidu.drama.app.detail.pages.SingleDramaPages
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.minivideo.widget.pager.DataLoader
import com.baidu.minivideo.widget.pager.PageFactory
import com.baidu.minivideo.widget.pager.PageLoader
import com.baidu.minivideo.widget.pager.ValueHolder

class DetailPagerLoader(private val mDetailDataLinkage: DetailListener) : PageLoader() {
    private var linkageItems: List<DetailFeedEntity>? = null

    private val linkageListener = object : Refreshable.RefreshListener {
        override fun onItemsLoaded(items: List<FeedEntity>?) {
            // A null or empty batch is ignored, and completion is not signalled for it.
            if (items.isNullOrEmpty()) {
                return
            }
            notifyCompleted()
            items.forEach {
                if (it is DetailFeedEntity) {
                    notifyDataLoaded(it)
                }
            }
            notifyHasMore(mDetailDataLinkage.isEmpty)
        }

        override fun onError() {

        }
    }

    init {
        mDetailDataLinkage.addListener(linkageListener)
    }

    /**
     * Returns the pair [drama index, episode index] within the filtered snapshot, or null when
     * dramaId is empty or no entry matches. Entries with neither an episodes list nor a single
     * episode are dropped first. An entry matches when its dramaInfo id equals dramaId and, if
     * episodeTitle and drama.dramaId are both non-empty, they are equal. This call also mutates
     * the matched entry's episode fields.
     */
    fun locateEpisode(dramaId: String?, episodeId: String, episodeTitle: String?): IntArray? {
        linkageItems = asLinkageList(mDetailDataLinkage.items).filter {
            it.episodes?.isNotEmpty() == true || it.episode != null
        }
        if (dramaId.isNullOrEmpty()) {
            return null
        }
        linkageItems?.let {
            it.forEachIndexed { index, drama ->
                if (episodeTitle.isNullOrEmpty() || drama.dramaId.isNullOrEmpty() || episodeTitle == drama.dramaId) {
                    if (dramaId == drama.dramaInfo?.dramaId) {
                        // For example, episodes [e1, e2, e3] with episodeId e2 gives 1.
                        var episodeIndex = indexOfEpisodeInList(episodeId, drama.episodes)
                        // When the episode is not in the list, the entry's single episode is
                        // checked next. If there is none, or it matches neither episodeId nor its
                        // next-watch id, the index falls back to 0. If it matches, the episodes
                        // list is replaced by that one episode.
                        if (episodeIndex == -1) {
                            val episode = drama.episode
                            if (episode == null) {
                                episodeIndex = 0
                            } else if (episodeId == episode.episodeId) {
                                drama.episodes = mutableListOf(episode)
                            } else if (episode.playProgressInfo?.nextWatchInfo != null && episodeId == episode.playProgressInfo?.nextWatchInfo?.episodeId) {
                                drama.episodes = mutableListOf(episode.playProgressInfo?.nextWatchInfo!!)
                                drama.episode = episode.playProgressInfo?.nextWatchInfo
                            } else {
                                episodeIndex = 0
                            }
                        } else {
                            // Once the episode is found in the list, the separate single episode
                            // is cleared.
                            drama.episode = null
                        }
                        return intArrayOf(index, episodeIndex)
                    }
                }
            }
        }
        return null
    }

    override fun onLoadInitial() {
        // An empty snapshot posts an empty message and stops. A null snapshot, where locateEpisode
        // never ran, still signals completion but loads no pages.
        if (linkageItems != null && linkageItems?.isEmpty() == true) {
            notifyMessage("")
            return
        }
        notifyCompleted()
        linkageItems?.forEach {
            notifyDataLoaded(it)
        }
        notifyHasMore(mDetailDataLinkage.isEmpty)
    }

    private fun indexOfEpisodeInList(episodeId: String, episodes: MutableList<DramaEpisode>?): Int {
        // An empty id or an empty list gives -1, and a null list also ends at -1 after the loop is
        // skipped.
        if (episodeId.isEmpty() || episodes != null && episodes.isEmpty()) {
            return -1
        }
        episodes?.forEachIndexed { index, episode ->
            if (episodeId == episode.episodeId) {
                return index
            }
        }
        return -1
    }

    private fun asLinkageList(list: List<FeedEntity>?): List<DetailFeedEntity> {
        // Requires a non-null list holding only DetailFeedEntity items; neither is checked
        // here.
        return list as List<DetailFeedEntity>
    }

    override fun onLoadMoreData() {
        if (mDetailDataLinkage.isEmpty) {
            mDetailDataLinkage.reset()
        }
    }

    override fun onLoadRefresh(dirtFlag: Any?) {
        mDetailDataLinkage.refresh()
    }

    override fun getSecondaryDataLoaderFactory(): PageFactory {
        return object : PageFactory() {
            /**
             * A drama counts as peripheral by its first episode's type and gets a
             * SingleDramaPages. Any other drama gets an episode loader that starts on the entity's
             * current episode.
             */
            override fun createPage(transform: ValueHolder): DataLoader {
                val entity = transform.value as DetailFeedEntity
                val episode = entity.episodes?.firstOrNull()
                if (episode?.videoType == VideoType.PERIPHERY) {
                    return SingleDramaPages(LinkageItem(entity), entity.hasMore, entity.canLoadMore)
                } else {
                    val episodes = LinkageItem(entity)
                    val initEpisode = entity.episode
                    // If the current episode is in the list, the page starts at its index, so
                    // current e2 in [e1, e2] sets index 1. If it is absent, the list is replaced
                    // by that episode alone.
                    initEpisode?.episodeId?.let {
                        if (it.isNotEmpty()) {
                            val index = indexOfEpisodeInList(it, entity.episodes)
                            if (index == -1) {
                                entity.episodes = mutableListOf(initEpisode)
                            } else {
                                transform.index = index
                            }
                        }
                    }
                    return DetailEpisodeLoader(episodes)
                }
            }
        }
    }

    fun onDestroy() {
        mDetailDataLinkage.removeListener(linkageListener)
    }
}
