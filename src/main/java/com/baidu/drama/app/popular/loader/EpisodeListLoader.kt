/*
 * Fetches the episode list of one drama from media/episodeList, asking for the block of up to ten
 * episodes that ends at the count the caller already has. loadEpisodes computes a start offset and
 * size. requestEpisodes sends the request and parses data.episode_list_info.list into DramaEpisode
 * objects, dropping entries for which parse returns null. A volatile isRequesting flag admits one
 * request at a time and is cleared on success, parse error or failure. Calls made while the flag
 * is set, or with a count of zero, are dropped without any callback.
 */
package com.baidu.drama.app.popular.loader

import android.util.Pair
import com.baidu.drama.app.detail.entity.DramaEpisode
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

class EpisodeListLoader(val dramaId: String) {

    @Volatile
    private var isRequesting = false

    interface EpisodeListCallback {
        fun onEpisodes(episodes: List<DramaEpisode>)
        fun onError(e: Exception)
    }

    fun loadEpisodes(currentCount: Int, listener: EpisodeListCallback) {
        if (isRequesting) return
        if (currentCount == 0) return

        isRequesting = true
        // currentCount 25 gives start 15 and size 10; currentCount 4 gives start 0 and size 4.
        var startNum = Math.max(currentCount - PAGE_SIZE, 0)
        var requestSize = currentCount - startNum
        // 起始位置过小时从第一集开始请求
        if (START_NUM_THRESHOLD_MIN <= startNum && START_NUM_THRESHOLD_MAX >= startNum) {
            requestSize += startNum
            startNum = 0
        }
        requestEpisodes(startNum, requestSize, listener)
    }

    private fun requestEpisodes(startNum: Int, requestSize: Int, callback: EpisodeListCallback) {
        val request = buildRequest(dramaId, startNum, requestSize)
        ApiClient.getInstance().send(request, object : ResultListener {
            override fun onSuccess(content: JSONObject) {
                try {
                    val data = content.getJSONObject("data")
                    val episodeListInfo = data.getJSONObject("episode_list_info")
                    val list = episodeListInfo.getJSONArray("list")
                    val result = ArrayList<DramaEpisode>()
                    val count = list.length()
                    for (i in 0..count - 1) {
                        val json = list.getJSONObject(i)
                        val episode = DramaEpisode.parse(json)
                        if (episode != null) {
                            result.add(episode)
                        }
                    }
                    callback.onEpisodes(result)
                    // The flag is cleared after onEpisodes returns, so a call made from inside the
                    // callback is dropped. If onEpisodes throws, the catch below also reports that
                    // exception through onError.
                    isRequesting = false
                } catch (e: Exception) {
                    isRequesting = false
                    callback.onError(e)
                }

            }

            override fun onFailure(exception: Exception) {
                isRequesting = false
                callback.onError(exception)
            }
        })
    }

    private fun buildRequest(dramaId: String, startNum: Int, requestSize: Int): ApiRequest {
        return EpisodeListRequest(dramaId, startNum, requestSize)
    }

    private class EpisodeListRequest(private val dramaId: String, private val start: Int, private val count: Int) : ApiRequest {
        override fun getPath(): String = "media/episodeList"

        override fun getParameters(): List<Pair<String, String>> {
            val parameters = ArrayList<Pair<String, String>>()
            parameters.add(Pair.create("drama_id", dramaId))
            // start_num carries the offset computed in loadEpisodes and rn the number of episodes
            // requested.
            parameters.add(Pair.create("start_num", "" + start.toString()))
            parameters.add(Pair.create("rn", count.toString()))
            return parameters
        }
    }

    companion object {

        private const val PAGE_SIZE = 10
        private const val START_NUM_THRESHOLD_MIN = 1
        private const val START_NUM_THRESHOLD_MAX = 9
    }
}
