/*
 * Fetches video detail from the media/commonVideoDetail endpoint and writes the parsed fields into
 * the caller's DynamicDetailEntity in place, then reports through the request's LoadCallback.
 * submitRequest filters requests and keys them by vid in pendingRequests. fetchDetail sends the
 * request, and every outcome removes that key before the callback runs, so the same vid can be
 * requested again afterwards.
 */
package com.baidu.drama.app.dynamics.detail.video

import android.text.TextUtils
import android.util.Pair
import com.baidu.drama.app.detail.entity.EngagementCounts
import com.baidu.drama.app.detail.entity.LikeInfo
import com.baidu.drama.app.detail.entity.ShareInfo
import com.baidu.drama.app.detail.entity.UserInfo
import com.baidu.drama.app.detail.entity.VideoInfo
import com.baidu.drama.app.dynamics.entity.DynamicDetailEntity
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

class VideoDetailLoader {
    /**
     * Holds each vid from submit until its result arrives; a key being present is what suppresses
     * duplicates.
     */
    private val pendingRequests = HashMap<String, LoadRequest>()

    /**
     * Requests with an empty vid or a disabled entity are dropped without calling their callback.
     * A second request for a vid that is still pending is also dropped, and only the first
     * request's callback fires.
     */
    fun submitRequest(request: LoadRequest) {
        val key = request.getRequestKey()
        if (TextUtils.isEmpty(key)) {
            return
        }
        val videoLoadable: Boolean = request.isVideoLoadable
        if (!videoLoadable) {
            return
        }
        if (!pendingRequests.containsKey(key)) {
            pendingRequests[key] = request
            fetchDetail(request)
        }
    }

    private fun fetchDetail(request: LoadRequest) {
        ApiClient.getInstance().send(DetailRequestParams(request), object : ResultListener {
            override fun onSuccess(response: JSONObject?) {
                try {
                    val entity = request.video
                    if (entity != null) {
                        // Missing objects become null through the safe calls. If video_info is
                        // absent, for example, subtype becomes 0, content becomes an empty string
                        // and each parse receives null.
                        val data: JSONObject? = response?.optJSONObject("data")
                        val videoInfo: JSONObject? = data?.optJSONObject("video_info")
                        entity.title = data?.optString("thread_id")
                        entity.cover = videoInfo?.optString("type")
                        entity.subtype = videoInfo?.optInt("subtype") ?: 0
                        entity.content = videoInfo?.optString("content") ?: ""
                        entity.video = VideoInfo.parse(videoInfo?.optJSONObject("play_info"))
                        entity.setStat(LikeInfo.parse(videoInfo?.optJSONObject("like_info")))
                        entity.extra = ShareInfo.parse(videoInfo?.optJSONObject("share_info"))
                        entity.origin = EngagementCounts.parse(videoInfo?.optJSONObject("interact_info"))
                        entity.authorInfo = UserInfo.parse(data?.optJSONObject("author_info"))
                        // Marks the entity disabled once filled. Since isVideoLoadable reads
                        // isEnabled, later submits for this entity are skipped.
                        entity.setEnabled(false)
                    }
                } catch (e: Exception) {
                    // A parse error reports failure instead of success, and the entity may already
                    // be partly updated by then.
                    pendingRequests.remove(request.getRequestKey())
                    request.callback.onLoadFailed()
                    return
                }
                // Success is reported even when request.video was null and nothing was parsed.
                pendingRequests.remove(request.getRequestKey())
                request.callback.onLoadSuccess()
            }

            override fun onFailure(e: Exception?) {
                pendingRequests.remove(request.getRequestKey())
                request.callback.onLoadFailed()
            }
        })
    }

    /**
     * A null video makes isVideoLoadable false and getRequestKey return an empty string, so such a
     * request never reaches the network.
     */
    open class LoadRequest(val video: DynamicDetailEntity?, val callback: LoadCallback) {

        val isVideoLoadable: Boolean
            get() = video?.isEnabled ?: false

        fun getRequestKey(): String {
            return video?.vid ?: ""
        }

    }

    interface LoadCallback {
        fun onLoadSuccess()
        fun onLoadFailed()
    }

    private class DetailRequestParams(private val request: LoadRequest) : ApiRequest {
        override fun getPath(): String {
            return "media/commonVideoDetail"
        }

        override fun getParameters(): List<Pair<String, String?>> {
            val pairs: MutableList<Pair<String, String?>> = ArrayList()
            // The vid is the only parameter sent.
            pairs.add(Pair.create<String,String?>("vid", request.getRequestKey()))
            return pairs
        }
    }
}
