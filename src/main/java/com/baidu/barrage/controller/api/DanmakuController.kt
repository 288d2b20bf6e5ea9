package com.baidu.barrage.controller.api

/**
 * Fetches the barrages of one video as it plays and hands them to its DanmakuManager.
 */
interface DanmakuController {

    /**
     * The playing position, in seconds.
     */
    fun onProgress(progress: Int)

    fun setVid(vid: String)

    /**
     * Starts the barrage view with an empty batch.
     */
    fun start()

    fun release()
}
