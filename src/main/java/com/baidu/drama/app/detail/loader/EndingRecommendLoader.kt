/*
 * Fetches the end-of-drama recommendation data for a detail page item and writes it into that
 * item. load ignores items with an empty drama id and reports success at once when the item
 * already has an episodes list. Otherwise it sends one request per drama id and uses
 * pendingRequests to drop duplicates while that request is in flight. The response fills the
 * item's extra text, remark info, drama status and book info, and appends the recommended entries
 * to episodes. It also records impressions under "ending", the same key from which each request
 * builds gr_param.
 */
package com.baidu.drama.app.detail.loader

import android.util.Pair
import com.baidu.drama.app.detail.entity.DetailPageItem
import com.baidu.drama.app.detail.entity.DetailPageItem.ExtraInfo
import com.baidu.drama.app.detail.entity.DetailPageItem.PlayInfo
import com.baidu.drama.app.detail.entity.DetailResponse
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.entity.Remark
import com.baidu.drama.app.dramadetail.model.BookInfoParser
import com.baidu.drama.app.popular.feedcache.GrHelper
import com.baidu.drama.app.popular.feedcache.ImpressionCache
import com.baidu.drama.app.popular.feedcache.ImpressionRecord
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

class EndingRecommendLoader {
    /**
     * Keyed by requestKey, an entry is removed when its request ends either way, so a later load
     * for the same drama can retry. A duplicate arriving in the meantime is dropped, and its
     * callback is never called.
     */
    private val pendingRequests = HashMap<String, LoadRequest>()

    init {
        GrHelper.restoreLastFeed("ending")
    }

    fun load(request: LoadRequest) {
        if (request.requestKey.isEmpty()) {
            return
        }
        // An item counts as already loaded whenever episodes is non-null, even if that list is
        // empty.
        if ((!request.isRecommendMissing)) {
            request.loadCallback.onSuccess()
            return
        }
        if (!pendingRequests.containsKey(request.requestKey)) {
            pendingRequests[request.requestKey] = request
            requestEnding(request)
        }
    }

    private fun requestEnding(request: LoadRequest) {
        ApiClient.getInstance().send(EndingRequestParams(request), object : ResultListener {
            override fun onSuccess(json: JSONObject?) {
                try {
                    val data = json?.optJSONObject("data")
                    val playEndInfo = data?.optJSONObject("text_info")

                    // The text fields go into ExtraInfo slots: background_img into desc,
                    // ending_str into the title and recommend_str into subtitle.
                    val endInfo = ExtraInfo()
                    endInfo.desc = playEndInfo?.optString("background_img")
                    endInfo.setTitle(playEndInfo?.optString("ending_str"))
                    endInfo.subtitle = playEndInfo?.optString("recommend_str")

                    val remarkInfo = data?.optJSONObject("remark_info")
                    val playInfo = PlayInfo()
                    // The is_show and is_user_remarked flags are stored in position and duration,
                    // and both default to 0 when remark_info is absent.
                    playInfo.position = remarkInfo?.optInt("is_show") ?: 0
                    playInfo.duration = remarkInfo?.optInt("is_user_remarked") ?: 0
                    playInfo.source = Remark.parse(remarkInfo?.optJSONObject("user_remark_info"))
                    playInfo.cmd = remarkInfo?.optString("cmd")

                    val novelInfo = BookInfoParser.parseBookInfo(data?.optJSONObject("novel_info"))

                    // With a null entity, every write is skipped, yet onSuccess is still called.
                    request.entity?.let { entity ->
                        entity.extra = endInfo
                        entity.playInfo = playInfo
                        entity.playInfo?.dramaId = entity.dramaId
                        // Keep the subscribe info already loaded over the one in drama_info
                        val subscribeInfo = entity.status?.subscribeInfo
                        entity.status = DramaDetail.parse(data?.optJSONObject("drama_info"))
                        subscribeInfo?.let {
                            entity.status?.subscribeInfo = it
                        }
                        entity.episodeInfo = novelInfo
                        val records = ArrayList<ImpressionRecord>()
                        val recommendArray = data?.optJSONArray("recommend_list")
                        recommendArray?.let {
                            for (index in 0 until it.length()) {
                                val recommendInfo = it.optJSONObject(index)
                                val recommend = DetailResponse.parse(recommendInfo)
                                recommend.dramaInfo?.extra?.sourceUrl = "ending"
                                // The first recommendation creates the list, so once a response
                                // has items, isRecommendMissing turns false and later loads
                                // succeed without a request. An empty or absent recommend_list
                                // leaves episodes null.
                                if (entity.episodes == null) {
                                    entity.episodes = mutableListOf(recommend)
                                } else {
                                    entity.episodes?.add(recommend)
                                }
                                records.addAll(GrHelper.collectFromDetail(recommend.dramaInfo))
                            }
                        }
                        ImpressionCache.getInstance().addFeedList("ending", records)
                    }
                    request.loadCallback.onSuccess()
                } catch (e: Exception) {
                    request.loadCallback.onFailure()
                }
                pendingRequests.remove(request.requestKey)
            }

            override fun onFailure(e: java.lang.Exception?) {
                pendingRequests.remove(request.requestKey)
                request.loadCallback.onFailure()
            }
        })
    }

    /**
     * A null entity or drama id yields an empty key, which load rejects.
     */
    open class LoadRequest(val entity: DetailPageItem?,
                           val loadCallback: LoadCallback) {

        val requestKey: String
            get() = entity?.dramaId ?: ""

        val isRecommendMissing: Boolean
            get() = entity?.episodes == null
    }

    interface LoadCallback {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * gr_param is built each time getParameters runs, from drainToJson on the impressions cached
     * under "ending".
     */
    private class EndingRequestParams(val request: LoadRequest) : ApiRequest {
        override fun getParameters(): List<Pair<String, String>> {
            val params = ArrayList<Pair<String, String>>()
            params += Pair.create("drama_id", request.requestKey)
            params += Pair.create("vc", "ending")
            params += Pair.create("gr_param", ImpressionCache.getInstance().drainToJson("ending", false))
            return params
        }

        override fun getPath(): String {
            return "recommend/ending"
        }
    }
}
