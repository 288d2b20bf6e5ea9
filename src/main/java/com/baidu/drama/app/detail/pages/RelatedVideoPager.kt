/*
 * Pages a drama's episodes outward from an anchor in two directions: HEADER keeps items with a
 * higher episode order than the current header, and TAIL keeps items with a lower order than the
 * current tail. Every request goes to the same peripheryVideoList endpoint. onLoadFirst fetches a
 * first window, and fetch splits it between both sides; onLoadPrevious and onLoadNext then extend
 * one side each. Each response sets hasPrevious/hasNext from the server flags, fills the shared
 * drama and author info through parseDetail, and moves the header anchor to its first kept item or
 * the tail anchor to its last kept item, so the next request continues from there.
 */
package com.baidu.drama.app.detail.pages

import android.util.Pair
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.UserInfo
import com.baidu.minivideo.widget.pager.DataLoader
import com.baidu.minivideo.widget.pager.ValueHolder
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

abstract class RelatedVideoPager(transform: ValueHolder) : DataLoader(transform) {
    /**
     * Episode order of the current tail anchor; tail loads keep only items whose order is strictly
     * below it.
     */
    private var tailValue = 0
    /**
     * Filled by parseDetail only while still null, then copied into every EpisodeDetail that
     * parseItem builds.
     */
    private var dramaInfo: DramaDetail? = null
    private var authorInfo: UserInfo? = null
    /**
     * Episode order of the current header anchor; header loads keep only items whose order is
     * strictly above it.
     */
    protected var headerValue = 0
    /**
     * Both start true so the first loads are tried; each response overwrites them from
     * pre_has_more / has_more, and a response without periphery_list_info sets them false.
     */
    var hasPrevious = true
    var hasNext = true
    /**
     * Episode ids sent as header_id / tail_id; a null id makes the matching single-side load
     * return without a request or a callback.
     */
    protected var headerId: String? = ""
    private var tailId: String? = ""
    /**
     * Sent as the drama_id parameter of every request, so it must be set before the first load.
     */
    private var requestId: String = ""

    fun setRequestId(requestId: String) {
        this.requestId = requestId
    }

    /**
     * Used by the owner to seed the anchor and by the response handlers to move it; the id drives
     * the next request while the order drives the filter, so both must describe the same episode.
     */
    fun setHeader(headerId: String?, headerValue: Int) {
        this.headerId = headerId
        this.headerValue = headerValue
    }

    fun setTail(tailId: String?, tailValue: Int) {
        this.tailId = tailId
        this.tailValue = tailValue
    }

    /**
     * When true the first request carries both current anchor ids; otherwise it asks for a first
     * page by drama id alone.
     */
    abstract val isAnchoredLoad: Boolean

    override fun onLoadFirst() {
        // With both sides exhausted, no request is made and no callback is sent.
        if (!hasPrevious && !hasNext) {
            return
        }
        fetch(if (isAnchoredLoad) createBothSidesRequest(requestId, headerId, tailId) else createFirstPageRequest(requestId))
    }

    override fun canLoadNext(): Boolean {
        return hasNext
    }

    override fun canLoadPrevious(): Boolean {
        return hasPrevious
    }

    override fun onLoadPrevious() {
        // An exhausted header side is reported as completed with no data and no more items,
        // without a network call.
        if (!hasPrevious) {
            notifyCompleted(HEADER, null)
            notifyHasMore(HEADER, false)
            return
        }
        // Nothing to request without a header anchor
        val headerId = this.headerId ?: return
        ApiClient.getInstance().send(createHeaderRequest(requestId, headerId), object : ResultListener {
            public override fun onSuccess(result: JSONObject?) {
                try {
                    // Completion is reported before parsing, so a parse error later in this block
                    // still ends in notifyError after notifyCompleted.
                    notifyCompleted(HEADER, result)
                    val data = result?.optJSONObject("data")
                    parseDetail(data)
                    val listInfo = data?.optJSONObject("periphery_list_info")
                    // The flag is stored before the empty-list check, so an empty page still
                    // records the server's value.
                    hasPrevious = listInfo != null && listInfo.optInt("pre_has_more") == 1
                    val dataArray = listInfo?.optJSONArray("list")
                    // An empty list ends the load with a message and no hasMore call; a missing
                    // list instead falls through with size 0 and does report hasMore.
                    if (dataArray != null && dataArray.length() == 0) {
                        notifyMessage(HEADER, "")
                        return
                    }
                    val size = dataArray?.length() ?: 0
                    val itemInfoList: MutableList<EpisodeDetail> = ArrayList()
                    var i = 0
                    while (i < size) {
                        val item = parseItem(dataArray?.getJSONObject(i))
                        // An episode without watch info counts as order 0, so it passes only when
                        // headerValue is negative.
                        val itemValue = item.watchInfo?.episodeOrder ?: 0
                        // Strictly greater drops the anchor episode itself. Example: headerValue
                        // 10 and orders [13, 12, 11, 10] keep 13, 12 and 11.
                        if (itemValue > headerValue) {
                            itemInfoList.add(item)
                        }
                        i++
                    }
                    val itemListSize = itemInfoList.size
                    var keptIndex = 0
                    while (keptIndex < itemListSize) {
                        val info = itemInfoList[keptIndex]
                        notifyPageAdded(HEADER, 1, info)
                        // The anchor moves to the first kept item (13 in the example), so the next
                        // header request starts from it.
                        if (keptIndex == 0) {
                            setHeader(info.watchInfo?.episodeId, info.watchInfo?.episodeOrder ?: 0)
                        }
                        keptIndex++
                    }
                    notifyHasMore(HEADER, hasPrevious)
                } catch (e: Exception) {
                    notifyError(HEADER, "")
                }
            }

            public override fun onFailure(e: Exception) {
                notifyError(HEADER, "")
            }
        })
    }

    override fun onLoadNext() {
        if (!hasNext) {
            notifyCompleted(TAIL, null)
            notifyHasMore(TAIL, false)
            return
        }
        // Nothing to request without a tail anchor
        val tailId = this.tailId ?: return
        ApiClient.getInstance().send(createTailRequest(requestId, tailId), object : ResultListener {
            public override fun onSuccess(result: JSONObject?) {
                try {
                    notifyCompleted(TAIL, result)
                    val data = result?.optJSONObject("data")
                    parseDetail(data)
                    val listInfo = data?.optJSONObject("periphery_list_info")
                    // Same as the header side, but reads has_more and updates hasNext before the
                    // empty-list check.
                    hasNext = listInfo != null && listInfo.optInt("has_more") == 1
                    val dataArray = listInfo?.optJSONArray("list")
                    if (dataArray != null && dataArray.length() == 0) {
                        notifyMessage(TAIL, "")
                        return
                    }
                    val size = dataArray?.length() ?: 0
                    val itemInfoList: MutableList<EpisodeDetail> = ArrayList()
                    var i = 0
                    while (i < size) {
                        val item = parseItem(dataArray?.getJSONObject(i))
                        val itemValue = item.watchInfo?.episodeOrder ?: 0
                        // Mirror of the header filter. Example: tailValue 8 and orders [8, 7, 6]
                        // keep 7 and 6.
                        if (itemValue < tailValue) {
                            itemInfoList.add(item)
                        }
                        i++
                    }
                    val itemListSize = itemInfoList.size
                    var keptIndex = 0
                    while (keptIndex < itemListSize) {
                        val info = itemInfoList[keptIndex]
                        notifyPageAdded(TAIL, 1, info)
                        // The tail anchor moves to the last kept item (6 in the example).
                        if (keptIndex == itemListSize - 1) {
                            setTail(info.watchInfo?.episodeId, info.watchInfo?.episodeOrder ?: 0)
                        }
                        keptIndex++
                    }
                    notifyHasMore(TAIL, hasNext)
                } catch (e: Exception) {
                    notifyError(TAIL, "")
                }
            }

            public override fun onFailure(e: Exception) {
                notifyError(TAIL, "")
            }
        })
    }

    /**
     * One response fills both sides here, so both flags are read from it and each item is routed
     * by comparing its order with the current anchors.
     */
    private fun fetch(request: ApiRequest) {
        ApiClient.getInstance().send(request, object : ResultListener {
            public override fun onSuccess(result: JSONObject?) {
                try {
                    val data = result?.optJSONObject("data")
                    parseDetail(data)
                    val listInfo = data?.optJSONObject("periphery_list_info")
                    hasNext = listInfo != null && listInfo.optInt("has_more") == 1
                    hasPrevious = listInfo != null && listInfo.optInt("pre_has_more") == 1
                    val dataArray = listInfo?.optJSONArray("list")
                    val size = dataArray?.length() ?: 0
                    val previousList: MutableList<EpisodeDetail> = ArrayList()
                    val nextList: MutableList<EpisodeDetail> = ArrayList()
                    var i = 0
                    while (i < size) {
                        val item = parseItem(dataArray?.getJSONObject(i))
                        val itemValue = item.watchInfo?.episodeOrder ?: 0
                        // Items above headerValue go to the header side, and only the rest are
                        // tested against tailValue; anything equal to or between both anchors is
                        // dropped. Example: both anchors at 10 and orders [12, 11, 10, 9] give
                        // header [12, 11] and tail [9], and 10 is dropped.
                        if (itemValue > headerValue) {
                            previousList.add(item)
                        } else if (itemValue < tailValue) {
                            nextList.add(item)
                        }
                        i++
                    }
                    val headerSize = previousList.size
                    // A side with no items gets no notifyCompleted, no items and no hasMore call
                    // from this response.
                    if (headerSize > 0) {
                        notifyCompleted(HEADER, result)
                        for (info in previousList) {
                            notifyPageAdded(HEADER, 1, info)
                        }
                        notifyHasMore(HEADER, hasPrevious)

                        //set header
                        val firstItem = previousList[0]
                        setHeader(firstItem.watchInfo?.episodeId, firstItem.watchInfo?.episodeOrder ?: 0)
                    }
                    val tailSize = nextList.size
                    if (tailSize > 0) {
                        notifyCompleted(TAIL, result)
                        for (info in nextList) {
                            notifyPageAdded(TAIL, 1, info)
                        }
                        notifyHasMore(TAIL, hasNext)
                        val lastItem = nextList[tailSize - 1]
                        setTail(lastItem.watchInfo?.episodeId, lastItem.watchInfo?.episodeOrder ?: 0)
                    }
                } catch (e: Exception) {
                    // Errors from the first load are reported with direction 0 rather than HEADER
                    // or TAIL.
                    notifyError(0, "")
                }
            }

            public override fun onFailure(e: Exception) {
                notifyError(0, "")
            }
        })
    }

    /**
     * Must run before parseItem in every handler, because parseItem copies the cached drama and
     * author info into each item; later responses never replace values already parsed.
     */
    private fun parseDetail(result: JSONObject?) {
        if (dramaInfo == null) {
            dramaInfo = DramaDetail.parse(result?.optJSONObject("drama_info"))
        }
        if (authorInfo == null) {
            authorInfo = UserInfo.parse(result?.optJSONObject("author_info"))
        }
    }

    /**
     * Every item is created with type 1 and shares the same cached drama and author objects; only
     * watchInfo differs per item.
     */
    private fun parseItem(itemObj: JSONObject?): EpisodeDetail {
        val item = EpisodeDetail(1)
        item.authorInfo = authorInfo
        item.dramaInfo = dramaInfo
        item.watchInfo = DramaEpisode.parse(itemObj)
        return item
    }

    private fun createFirstPageRequest(dramaId: String): ApiRequest {
        return FirstPageRequest(dramaId)
    }

    /**
     * The request id passed in as dramaId becomes the drama_id parameter.
     */
    private fun createBothSidesRequest(dramaId: String, headerId: String?, tailId: String?): ApiRequest {
        return BothSidesRequest(dramaId, headerId, tailId)
    }

    private fun createHeaderRequest(dramaId: String, headerId: String?): ApiRequest {
        return HeaderPageRequest(dramaId, headerId)
    }

    private fun createTailRequest(dramaId: String, tailId: String?): ApiRequest {
        return TailPageRequest(dramaId, tailId)
    }

    /**
     * All four request types use the same path with drama_id, limit and vc; they differ only in
     * which anchor ids they add, and a null anchor is still added as a pair with a null value.
     */
    internal class BothSidesRequest(private val dramaId: String, private val headerId: String?, private val tailId: String?) : ApiRequest {
        override fun getPath(): String {
            return "media/peripheryVideoList"
        }

        override fun getParameters(): List<Pair<String?, String?>> {
                val parameters: MutableList<Pair<String?, String?>> = ArrayList()
                parameters.add(Pair.create(KEY_DRAMA_ID, dramaId))
                parameters.add(Pair.create(KEY_LIMIT, LAZY_PAGE_VIEW_DEFAULT_PAGE_SIZE))
                parameters.add(Pair.create(KEY_HEADER_ID, headerId))
                parameters.add(Pair.create(KEY_TAIL_ID, tailId))
                parameters.add(Pair.create(KEY_VC, KEY_SINGLE_VIDEO))
                return parameters
            }
    }

    internal class HeaderPageRequest(private val dramaId: String, private val headerId: String?) : ApiRequest {
        override fun getPath(): String {
            return "media/peripheryVideoList"
        }

        override fun getParameters(): List<Pair<String?, String?>> {
                val parameters: MutableList<Pair<String?, String?>> = ArrayList()
                parameters.add(Pair.create(KEY_DRAMA_ID, dramaId))
                parameters.add(Pair.create(KEY_HEADER_ID, headerId))
                parameters.add(Pair.create(KEY_LIMIT, LAZY_PAGE_VIEW_DEFAULT_PAGE_SIZE))
                parameters.add(Pair.create(KEY_VC, KEY_SINGLE_VIDEO))
                return parameters
            }
    }

    internal class TailPageRequest(private val dramaId: String, private val tailId: String?) : ApiRequest {
        override fun getPath(): String {
            return "media/peripheryVideoList"
        }

        override fun getParameters(): List<Pair<String?, String?>> {
                val parameters: MutableList<Pair<String?, String?>> = ArrayList()
                parameters.add(Pair.create(KEY_DRAMA_ID, dramaId))
                parameters.add(Pair.create(KEY_TAIL_ID, tailId))
                parameters.add(Pair.create(KEY_LIMIT, LAZY_PAGE_VIEW_DEFAULT_PAGE_SIZE))
                parameters.add(Pair.create(KEY_VC, KEY_SINGLE_VIDEO))
                return parameters
            }
    }

    class FirstPageRequest(private val dramaId: String) : ApiRequest {
        override fun getPath(): String {
            return "media/peripheryVideoList"
        }

        override fun getParameters(): List<Pair<String?, String?>> {
                val parameters: MutableList<Pair<String?, String?>> = ArrayList()
                parameters.add(Pair.create(KEY_DRAMA_ID, dramaId))
                parameters.add(Pair.create(KEY_LIMIT, LAZY_PAGE_VIEW_DEFAULT_PAGE_SIZE))
                parameters.add(Pair.create(KEY_VC, KEY_SINGLE_VIDEO))
                return parameters
            }
    }

    /**
     * HEADER and TAIL are the direction codes passed to every notify call; the page size is a
     * string because parameters are string pairs.
     */
    companion object {
        private const val KEY_DRAMA_ID = "drama_id"
        private const val KEY_HEADER_ID = "header_id"
        private const val KEY_LIMIT = "limit"
        private const val KEY_TAIL_ID = "tail_id"
        private const val KEY_VC = "vc"
        private const val HEADER = 1
        private const val KEY_SINGLE_VIDEO = "videodetail"
        private const val TAIL = 2
        private const val LAZY_PAGE_VIEW_DEFAULT_PAGE_SIZE = "20"
    }
}
