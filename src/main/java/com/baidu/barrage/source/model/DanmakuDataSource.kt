/*
 * Holds the DanmakuData that DanmukuParser reads; release does nothing.
 */
package com.baidu.barrage.source.model

import com.baidu.barrage.parser.BarrageSource

class DanmakuDataSource(mData: DanmakuData<*>) : BarrageSource<DanmakuData<*>> {

    var data: DanmakuData<*> = mData
        private set

    override fun release() {

    }
}
