package com.baidu.minivideo.player.foundation.dispatch;

/**
 * 显示/隐藏事件回调接口。
 */
public interface ShowHideListener {

    /**
     * 显示回调。
     */
    void show();

    /**
     * 隐藏回调。
     */
    void hide();
}
