/*
 * Parses a video's playback data, including its nested clarity, and pairs it with a new PlayFlags
 * that tracks playback state for this instance.
 */
package com.baidu.drama.app.detail.entity

import org.json.JSONObject

class VideoInfo(val vid: String?) {
    var threadId: String? = null

    var logExt: String? = null

    var clarity: Clarity? = null

    var poster: String? = null

    var ctk: String? = null

    var pvid: String? = null

    var firstFrame : String? = null

    var aspectRatio: Double? = 0.0

    var duration: Int? = 0

    /**
     * Created with each VideoInfo and not filled by parse, so every parsed video starts with its
     * flags false.
     */
    val playFlags: PlayFlags = PlayFlags()

    companion object {
        @Throws(Exception::class)
        fun parse(json: JSONObject?): VideoInfo {
            val vid = json?.optString("vid")
            val poster = json?.optString("poster")
            val firstFrame = json?.optString("first_frame")

            val videoInfo = VideoInfo(vid).apply {
                threadId = json?.optString("thread_id")
                this.firstFrame = firstFrame
                this.poster = poster
                this.firstFrame = json?.optString("first_frame")
                logExt = json?.optString("log_ext")
                // A missing "aspect_ratio" gives NaN and a null json gives null, both replacing
                // the 0.0 default. duration likewise becomes 0 or null.
                aspectRatio = json?.optDouble("aspect_ratio")
                duration = json?.optInt("duration")
                // clarity is non-null after parse, since Clarity.parse accepts a null object.
                clarity = Clarity.parse(json?.optJSONObject("clarity_info"))
                ctk = json?.optString("ctk")
                pvid = json?.optString("pvid")
            }
            return videoInfo
        }
    }
}
