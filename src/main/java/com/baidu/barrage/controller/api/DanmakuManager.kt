package com.baidu.barrage.controller.api

import com.baidu.barrage.loader.DataLoader

/**
 * Takes batches of barrage data: any is read by manager, and the barrages start at once when
 * isAutoPlay is set.
 */
interface DanmakuManager {

    fun loadData(manager: DataLoader?, any: Any, isAutoPlay: Boolean)
}
