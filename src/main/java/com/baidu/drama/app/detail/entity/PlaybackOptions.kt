package com.baidu.drama.app.detail.entity

/**
 * 播放设置信息
 */
class PlaybackOptions {
    // Whether the first entry reports the drama click (key_log_drama_click)
    var logDramaClick = true
    // 是否自动跳下一集
    var isAutoNext = true
    // Whether the first entry reports the video click (key_log_video_click)
    var logVideoClick = true
    // Whether the first entry reports the episode click (key_log_episode_click)
    var logEpisodeClick = true
    // 播放标签
    var label = ""
    // Position to start playing at, in ms (play_at)
    var playAtMs = 0
}
