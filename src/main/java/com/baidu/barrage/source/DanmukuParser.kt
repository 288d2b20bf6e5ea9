/*
 * Builds a Barrages model from the DanmakuDataSource set on the parser, keeping only items of type
 * 1 and giving each of them mStyle. parseModel returns null when the source is missing or of
 * another type, and an empty Barrages when parsing throws.
 */
package com.baidu.barrage.source

import com.baidu.barrage.model.IBarrages
import com.baidu.barrage.model.android.Barrages
import com.baidu.barrage.source.model.DanmakuData
import com.baidu.barrage.source.model.DanmakuDataSource
import com.baidu.barrage.parser.BarrageParser

class DanmukuParser : BarrageParser() {
    override fun parseModel(): IBarrages? {
        val s = source ?: return null

        if (s !is DanmakuDataSource) {
            return null
        }

        try {
            return parseData(s.data)
        } catch (e: Exception) {
            e.printStackTrace()

            return Barrages()
        }

    }

    private fun parseData(data: DanmakuData<*>): Barrages {
        val model = Barrages()
        // A null or empty dataList yields an empty model without calling createBarrageItem.
        if ((data.dataList?.size ?: 0) <= 0) return model
        // Items are fetched by index through createBarrageItem; null results and any type other than 1 are
        // skipped.
        data.dataList?.forEachIndexed { index, _ ->
            val danmaku = data.createBarrageItem(index, mBarrageContext)
            //只保留类型为 1 的弹幕
            if (danmaku != null && danmaku.type == 1) {
                danmaku.setStyle(mStyle)
                model.addItem(danmaku)
            }
        }
        return model
    }
}
