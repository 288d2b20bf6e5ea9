package com.baidu.barrage.source.remote.callback

import com.baidu.barrage.source.model.DanmakuData

/**
 * The outcome of one page request.
 */
interface DanmakuListener {

    fun onSuccess(data: DanmakuData<*>)

    fun onError(exception: String)
}
