/*
 * Loads episode detail for the detail page, choosing the periphery endpoint or the regular
 * video-detail endpoint by the helper's videoType. addRequest registers each helper in
 * pendingRequests under its cacheKey before sending, and both listener callbacks remove it again,
 * so a repeat request for the same key is ignored while one is in flight. On success the data
 * object is parsed into a StoryNode and a StaffList for the helper's listener. On a transport
 * failure only a toast is shown and the listener is not called.
 */
package com.baidu.drama.app.detail.loader

import android.util.Pair
import com.baidu.drama.Application
import com.baidu.drama.app.detail.entity.StoryNode
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.dramadetail.model.StaffList
import com.baidu.hao123.framework.utils.NetworkUtils
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.mv.drama.R
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

class VideoDetailLoader {
    // Requests in flight, keyed by the helper's cache key
    private val pendingRequests = HashMap<String, DetailDataHelper>()

    interface LoadCallback {
        fun onSuccess(node: StoryNode?, staffList: StaffList?)
        fun onFail(errno: Int, msg: String)
    }

    /**
     * Null helpers and helpers with canPlay false are ignored. A cacheKey that is already pending
     * makes the call do nothing, so duplicates never reach the network.
     */
    @Synchronized
    fun addRequest(dataHelper: DetailDataHelper?) {
        dataHelper?.apply {
            if (!canPlay) {
                return
            }
            if (!pendingRequests.containsKey(cacheKey)) {
                pendingRequests[cacheKey] = dataHelper
                loadDetail(dataHelper)
            }
        }
    }

    private fun loadDetail(dataHelper: DetailDataHelper?) {
        val request = if (dataHelper?.videoType == VideoType.PERIPHERY) {
            createPeripheryRequest(dataHelper?.dramaId, dataHelper?.episodeId)
        } else {
            // episodeTitle is passed in the nodeId position and ends up as the node_id parameter.
            createVideoDetailRequest(dataHelper?.dramaId, dataHelper?.episodeId, dataHelper?.episodeTitle)
        }
        ApiClient.getInstance().send(request, object : ResultListener {
            override fun onSuccess(json: JSONObject) {
                try {
                    val errno = json.optInt("errno")
                    val errmsg = json.optString("errmsg")
                    val obj = json.optJSONObject("data")
                    // optInt returns 0 when errno is absent, so a response without errno is
                    // treated as success.
                    if (errno == 0 && request != null) {
                        val node = StoryNode.parse(obj)
                        // staff_info is read from inside the data object; when data is missing,
                        // both StoryNode.parse and the StaffList parser receive null.
                        val list = StaffList.PARSER.parse(obj?.optJSONObject("staff_info"))
                        dataHelper?.listener?.onSuccess(node, list)
                    } else {
                        dataHelper?.listener?.onFail(errno, errmsg)
                    }
                } catch (e: Exception) {
                    // Parse failures reach the listener with errno -1 and the exception text.
                    dataHelper?.listener?.onFail(-1, e.toString())
                    e.printStackTrace()
                }
                // The key is removed on every outcome, so addRequest can send again for the same
                // cacheKey later.
                pendingRequests.remove(dataHelper?.cacheKey)
            }

            override fun onFailure(exception: Exception) {
                // The toast depends on connectivity: with a network available the failure shows as
                // a server error, otherwise as no network.
                if (NetworkUtils.isNetworkAvailable(Application.get())) {
                    ToastUtil.showResource(R.string.server_error)
                } else {
                    ToastUtil.showResource(R.string.no_network)
                }
                pendingRequests.remove(dataHelper?.cacheKey)
            }
        })
    }

    private fun createPeripheryRequest(dramaId: String?, peripheryId: String?): ApiRequest {
        return PeripheryVideoDetailRequest(dramaId, peripheryId)
    }

    private fun createVideoDetailRequest(dramaId: String?, episodeId: String?, nodeId: String?): ApiRequest {
        return VideoDetailRequest(dramaId, episodeId, nodeId)
    }

    /**
     * Besides the three ids, every regular detail request carries the fixed vc pair.
     */
    private class VideoDetailRequest(dramaId: String?, episodeId: String?, nodeId: String?) : ApiRequest {

        private val dramaId = dramaId
        private val episodeId = episodeId
        private val nodeId = nodeId

        override fun getPath(): String {
            return "media/videodetail"
        }

        override fun getParameters(): MutableList<Pair<String, String>> {
            val list = ArrayList<Pair<String, String>>()
            list.add(Pair.create("drama_id", dramaId))
            list.add(Pair.create("episode_id", episodeId))
            list.add(Pair.create("node_id", nodeId))
            list.add(Pair.create("vc", "videodetail"))
            return list
        }
    }

    private class PeripheryVideoDetailRequest(dramaId: String?, id: String?) : ApiRequest {

        private val dramaId = dramaId
        private val peripheryId = id

        override fun getPath(): String {
            return "media/peripheryVideoDetail"
        }

        override fun getParameters(): MutableList<Pair<String, String>> {
            val list = ArrayList<Pair<String, String>>()
            list.add(Pair.create("drama_id", dramaId))
            list.add(Pair.create("periphery_id", peripheryId))
            return list
        }
    }

    /**
     * createLoader returns a new instance on every call, so loaders never share a pendingRequests
     * map.
     */
    companion object Factory {
        fun createLoader(): VideoDetailLoader {
            return VideoDetailLoader()
        }
    }
}
