/*
 * Builds a Clarity from one JSON object describing a video's clarity data. parse reads every field
 * first and then copies each onto a new instance, so a null object gives a Clarity whose key and
 * fields are all null.
 */
package com.baidu.drama.app.detail.entity

import org.json.JSONObject

/**
 * 视频分辨率信息实体类
 */
class Clarity(val key: String?) {
    /**
     * 清晰度标签
     */
    var title: String? = null

    /**
     * 清晰度等级
     */
    var rank: Int? = null

    /**
     * 视频地址
     */
    var playUrl: String? = null

    /**
     * 视频大小
     */
    var videoSize: Double? = null

    /**
     * 预加载大小
     */
    var prefetchSize: Long? = null

    /**
     * 视频码率
     */
    var videoBps: Int? = null

    companion object {
        /**
         * With a non-null object, missing keys take org.json defaults: an empty string for text, 0
         * for rank, bps and prefetch size, and NaN for video size.
         */
        fun parse(json: JSONObject?): Clarity {
            val key = json?.optString("key")
            val title = json?.optString("title")
            val rank = json?.optInt("rank")
            val playUrl = json?.optString("play_url")
            val videoSize = json?.optDouble("video_size")
            val prefetchSize = json?.optLong("prefetch_size")
            val videoBps = json?.optInt("video_bps")

            val clarity = Clarity(key)
            clarity.title = title
            clarity.playUrl = playUrl
            clarity.rank = rank
            clarity.videoSize = videoSize
            clarity.prefetchSize = prefetchSize
            clarity.videoBps = videoBps
            return clarity
        }
    }
}
