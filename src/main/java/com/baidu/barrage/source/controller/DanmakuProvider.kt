package com.baidu.barrage.source.controller

import com.baidu.barrage.source.remote.callback.DanmakuListener

/**
 * Where the barrages of a video come from, one page at a time.
 */
interface DanmakuProvider {

    /**
     * Seconds of video one page covers.
     */
    val interval: Int

    /**
     * Loads the page of vid that starts at playAt seconds.
     */
    fun loadBarrageList(vid: String, playAt: Int, listener: DanmakuListener)
}
