/*
 * Adapts DanmakuData to the BarrageLoader base. setData wraps the data in a DanmakuDataSource that
 * getSource returns, and createParser supplies a single DanmukuParser that is created lazily and
 * then reused.
 */
package com.baidu.barrage.source

import android.content.Context
import com.baidu.barrage.loader.BarrageLoader
import com.baidu.barrage.loader.IllegalDataException
import com.baidu.barrage.source.model.DanmakuData
import com.baidu.barrage.source.model.DanmakuDataSource
import com.baidu.barrage.parser.BarrageParser
import com.baidu.barrage.parser.BarrageSource

class DanmakuLoader : BarrageLoader() {

    var dataSource: DanmakuDataSource? = null
        private set

    private var parser: DanmukuParser? = null

    override fun createParser(context: Context): BarrageParser {
        return getParser(context)
    }

    override fun getSource(): BarrageSource<*>? {
        return dataSource
    }

    override fun setData(data: Any?) {
        super.setData(data)
        // super.setData has already run when a non-DanmakuData value is rejected with
        // IllegalDataException.
        if (data !is DanmakuData<*>) {
            throw IllegalDataException()
        }
        dataSource = DanmakuDataSource(data)
    }

    fun getParser(context: Context): DanmukuParser {
        // The context is not used, and the first parser created is cached for later calls.
        return parser ?: DanmukuParser().also {
            parser = it
        }
    }

    override fun isAcceptable(data: Any?): Boolean {
        return data is DanmakuData<*>
    }
}
