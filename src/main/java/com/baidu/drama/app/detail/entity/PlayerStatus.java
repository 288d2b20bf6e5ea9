package com.baidu.drama.app.detail.entity;

/**
 * Enum for video状态，播放中，暂停，从未播放
 **/
public enum PlayerStatus {
    PLAYING,  // 播放中
    PAUSE,    // 暂停
    NONE      // 从未播放
}
