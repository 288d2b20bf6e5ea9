/*
 * Loads the first data for the drama detail pager in one of two modes chosen by videoType: the
 * recommend feed for EPISODE, or otherwise a periphery list around jumpEpisodeId. Either request
 * runs only when jumpDramaId is non-empty. The JSON reply is parsed and its entities go to the
 * PageLoader notify methods, while the login requirement and start position go to loaderCallback.
 * getSecondaryDataLoaderFactory then turns each loaded value into a per-item loader: EpisodePages
 * for lists and periphery episodes, SingleVideoLoader for a recommended episode.
 */
package com.baidu.drama.app.detail.loader

import android.text.TextUtils
import android.util.Pair
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.UserInfo
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.request.model.DetailEntityItem
import com.baidu.drama.app.detail.request.model.MultiEntity
import com.baidu.drama.app.detail.request.model.MultiEntityItem
import com.baidu.drama.app.detail.pages.EpisodePages
import com.baidu.minivideo.widget.pager.DataLoader
import com.baidu.minivideo.widget.pager.PageFactory
import com.baidu.minivideo.widget.pager.PageLoader
import com.baidu.minivideo.widget.pager.ValueHolder
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

class DetailListLoader : PageLoader() {

    /**
     * Must be set before loading; an empty or null value ends the load with an empty message and
     * no request.
     */
    var jumpDramaId: String? = null
    /**
     * Optional for the recommend feed but required for periphery mode; it also selects the
     * starting entry inside a periphery list.
     */
    var jumpEpisodeId: String? = null
    var videoType: VideoType = VideoType.EPISODE

    var loaderCallback: LoaderCallback? = null

    /**
     * This loader fetches no further pages; everything comes from the single initial or refresh
     * request.
     */
    override fun onLoadMoreData() {
        // ignored
    }

    override fun onLoadRefresh(arguments: Any?) {
        loadData()
    }

    override fun onLoadInitial() {
        loadData()
    }

    private fun loadData() {
        if (TextUtils.isEmpty(jumpDramaId)) {
            notifyMessage("")
            return
        }

        // Only EPISODE uses the recommend feed; every other video type takes the periphery path
        // and needs an episode id.
        if (videoType == VideoType.EPISODE) {
            loadRecommendList()
        } else {
            if (TextUtils.isEmpty(jumpEpisodeId)) {
                notifyMessage("")
                return
            }
            loadPeripheryList()
        }
    }

    private fun loadRecommendList() {
        val request = object : ApiRequest {

            override fun getParameters(): MutableList<Pair<String, String?>> {
                val list = mutableListOf<Pair<String, String?>>()
                list.add(Pair.create("drama_id", jumpDramaId))
                // episode_id is sent only when present, so a recommend request may carry just
                // drama_id.
                if (jumpEpisodeId != null) {
                    list.add(Pair.create("episode_id", jumpEpisodeId))
                }
                return list
            }

            override fun getPath(): String {
                return "recommend/mainFeed"
            }
        }

        ApiClient.getInstance().send(request, object : ResultListener {
            override fun onSuccess(response: JSONObject?) {
                try {
                    // Completion is reported before parsing, so the login, empty and error
                    // outcomes below all follow it.
                    notifyCompleted()
                    val code = response?.optInt("errno")
                    // This errno is handled as a login requirement: the callback is told if one is
                    // set, otherwise the load fails with an empty message.
                    if (code == 331002) {
                        val listener = loaderCallback
                        if (listener != null) {
                            listener.onLoginRequired()
                        } else {
                            notifyError("")
                        }
                        return
                    }

                    // getJSONObject throws when data is missing, which the catch turns into
                    // notifyError rather than an empty result.
                    val data = response?.getJSONObject("data")
                    val list = data?.getJSONArray("list")
                    val hasMore = data?.optInt("has_more") == 1
                    val count = list?.length() ?: 0
                    if (count == 0) {
                        notifyMessage("")
                        return
                    }

                    val info = data?.optJSONObject("aim_info")
                    var authInfo: AuthorInfo? = null
                    // The resume info is used only when it belongs to the requested drama;
                    // otherwise no start position is computed.
                    if (info != null && info.optString("drama_id") == jumpDramaId) {
                        authInfo = AuthorInfo(info.optString("drama_id"), info.optString("episode_id"), info.optDouble("play_at"))
                    }
                    var watchIndex = -1
                    // Every parsed entry is delivered in server order, including ones that parse
                    // to null; matching only picks the start index.
                    for (index in 0 until count) {
                        val entity = EpisodeDetail.parse(list?.getJSONObject(index))
                        // The match needs both the drama id and the episode id from the resume
                        // info; if several entries match, the last one wins.
                        if (authInfo != null && authInfo.name == entity?.dramaInfo?.dramaId
                                && authInfo.avatarUrl == entity?.watchInfo?.episodeId) {

                            val duration = entity?.videoInfo?.duration ?: 0
                            // Resume points within 3 of the end restart playback; e.g. play_at 118
                            // with duration 120 gives 121 >= 120, so score becomes 0. A missing
                            // duration counts as 0, which resets any non-negative score.
                            if (authInfo.score + 3 >= duration) {
                                authInfo.score = 0.00
                            }
                            watchIndex = index
                        }
                        notifyDataLoaded(entity)
                    }
                    notifyHasMore(hasMore)
                    val range = if (watchIndex != -1) {
                        // The resume point is scaled by 1000, e.g. 42.5 becomes 42500; with no
                        // matching entry the callback receives null.
                        EpisodeRange(watchIndex, 0, if (authInfo != null) (authInfo.score * 1000).toInt() else 0)
                    } else null
                    loaderCallback?.onInitialPosition(range)

                } catch (e: Exception) {
                    notifyError(e.message ?: "")
                }
            }

            override fun onFailure(exception: Exception?) {
                notifyError(exception?.message ?: "")
            }
        })
    }

    /**
     * Fetches up to 20 episodes around jumpEpisodeId and delivers them as one list item whose own
     * flags record earlier and later pages.
     */
    private fun loadPeripheryList() {
        val request = object : ApiRequest {

            override fun getParameters(): MutableList<Pair<String, String?>> {
                val list = mutableListOf<Pair<String, String?>>()
                list.add(Pair.create("drama_id", jumpDramaId))
                // Head and tail are the same id, so the window is centred on the jump episode.
                list.add(Pair.create("header_id", jumpEpisodeId))
                list.add(Pair.create("tail_id", jumpEpisodeId))
                list.add(Pair.create("limit", "20"))
                list.add(Pair.create("vc", "videodetail"))
                return list
            }

            override fun getPath(): String {
                return "media/peripheryVideoList"
            }
        }

        ApiClient.getInstance().send(request, object : ResultListener {
            override fun onSuccess(response: JSONObject?) {
                try {
                    notifyCompleted()
                    val code = response?.optInt("errno")
                    if (code == 331002) {
                        val listener = loaderCallback
                        if (listener != null) {
                            listener.onLoginRequired()
                        } else {
                            notifyError("")
                        }
                        return
                    }
                    // Unlike the recommend path, missing objects here fall through to the
                    // empty-result message instead of throwing.
                    val data = response?.optJSONObject("data")
                    val pre = data?.optJSONObject("periphery_list_info")
                    val list = pre?.optJSONArray("list")
                    val count = list?.length() ?: 0
                    if (count == 0) {
                        notifyMessage("")
                        return
                    }
                    val hasPrevPage = pre?.optInt("pre_has_more") == 1
                    val hasNextPage = pre?.optInt("has_more") == 1
                    val drama = DramaDetail.parse(data?.optJSONObject("drama_info"))
                    val author = UserInfo.parse(data?.optJSONObject("author_info"))
                    val episodes = ArrayList<EpisodeDetail>()
                    // Every episode shares the same drama and author objects parsed once from the
                    // reply.
                    for (index in 0 until count) {
                        val episode = createVideoEntity(list?.getJSONObject(index))
                        episode.dramaInfo = drama
                        episode.authorInfo = author
                        episodes.add(episode)
                    }
                    notifyDataLoaded(MultiEntity(episodes, hasPrevPage, hasNextPage))
                    // The outer loader holds this single item, so it has no more pages; paging
                    // inside the list relies on hasPrevPage and hasNextPage.
                    notifyHasMore(false)
                } catch (e: Exception) {
                    notifyError(e.message ?: "")
                }
            }

            override fun onFailure(exception: Exception?) {
                notifyError(exception?.message ?: "")
            }
        })
    }

    /**
     * Builds an episode entity with only watchInfo filled from the JSON; drama and author are
     * attached by the caller.
     */
    private fun createVideoEntity(obj: JSONObject?): EpisodeDetail {
        val entity = EpisodeDetail(1)
        entity.watchInfo = DramaEpisode.parse(obj)
        return entity
    }

    /**
     * Chooses the per-item loader from the loaded value's type.
     */
    override fun getSecondaryDataLoaderFactory(): PageFactory {
        return object : PageFactory() {
            override fun createPage(transform: ValueHolder): DataLoader {
                if (transform.value is MultiEntity) {
                    val entity = transform.value as MultiEntity
                    // Points the holder's index at the entry matching jumpEpisodeId; with no match
                    // the index is left as it was, and with several matches the last one wins.
                    for ((index, episode) in entity.entityList.withIndex()) {
                        if (TextUtils.equals(jumpEpisodeId, episode.watchInfo?.episodeId)) {
                            transform.index = index
                        }
                    }
                    return EpisodePages(MultiEntityItem(entity))
                } else {
                    // Any value that is not a MultiEntity must be an EpisodeDetail, or this cast
                    // throws.
                    val episodeEntity = transform.value as EpisodeDetail
                    return if (episodeEntity.getVideoType() == VideoType.PERIPHERY) {
                        EpisodePages(DetailEntityItem(episodeEntity))
                    } else {
                        SingleVideoLoader(DetailEntityItem(episodeEntity))
                    }
                }

            }
        }
    }


    /**
     * onLoginRequired fires on the login errno; onInitialPosition fires only after a non-empty
     * recommend load, with null when no entry matched.
     */
    interface LoaderCallback {
        fun onLoginRequired()

        fun onInitialPosition(range: EpisodeRange?)
    }
}
