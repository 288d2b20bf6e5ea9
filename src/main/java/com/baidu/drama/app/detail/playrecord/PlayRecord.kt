/*
 * Holds the last watched episode id, the last short-video id, the player status and the current
 * video type, starting at NONE and EPISODE.
 */
package com.baidu.drama.app.detail.playrecord

import com.baidu.drama.app.detail.entity.PlayerStatus
import com.baidu.drama.app.detail.entity.VideoType

/**
 * 看到的集数id 暂停/播放状态 当前播放视频类型
 */
class PlayRecord {
    var lastEpisodeId: String?= null
    var lastVideoId: String ?= null //短视频
    var playerStatus: PlayerStatus? = PlayerStatus.NONE
    var videoType = VideoType.EPISODE// 获得当前播放视频类型
}
