package com.baidu.drama.app.detail.entity

/**
 * 播放设置信息
 */
class PlaybackOptions {
    // 是否自动播放
    var isAutoPlay = true
    // 是否自动跳下一集
    var isAutoNext = true
    // 是否显示头尾设置
    var isShowSkip = true
    // 是否显示封面
    var isShowCover = true
    // 播放标签
    var label = ""
    // 清晰度
    var quality = 0
}
