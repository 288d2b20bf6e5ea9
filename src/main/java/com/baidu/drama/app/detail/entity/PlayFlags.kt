package com.baidu.drama.app.detail.entity

/**
 * Per-video playback state; VideoInfo.parse never sets it.
 */
class PlayFlags {

    /**
     * 标示视频是否真正开始播放
     */
    var started: Boolean = false

    var loaded: Boolean = false

    var sourceUrl: String = ""

    /**
     * Set once the item's show was queued for the display report, so it is reported only once.
     */
    var isShowReported: Boolean = false

    /**
     * Set once the episode's video show was queued for the display report.
     */
    var isVideoShowReported: Boolean = false

}
