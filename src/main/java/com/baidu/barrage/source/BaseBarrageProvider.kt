package com.baidu.barrage.source

import com.baidu.barrage.source.controller.DanmakuProvider
import com.baidu.drama.app.detail.danmaku.request.BarrageListLoader
import java.lang.ref.WeakReference

/**
 * Hands the barrage presenter its provider: the app's barrage list endpoint, one instance for the
 * process.
 */
class BaseBarrageProvider {

    val providerRef: WeakReference<DanmakuProvider>?
        get() = WeakReference(PROVIDER)

    companion object {
        private val PROVIDER: DanmakuProvider by lazy { BarrageListLoader() }
    }
}
