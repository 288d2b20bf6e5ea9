package com.baidu.barrage.loader

import android.content.Context
import com.baidu.barrage.data.BarrageData
import com.baidu.barrage.parser.BarrageParser

/**
 * A loader whose batches are parsed by the parser of createParser.
 */
abstract class BarrageLoader : DataLoader {

    /**
     * The raw data last loaded.
     */
    var rawData: Any? = null
        private set

    protected abstract fun createParser(context: Context): BarrageParser

    abstract fun isAcceptable(data: Any?): Boolean

    open fun setData(data: Any?) {
        this.rawData = data
    }

    override fun createData(context: Context): BarrageData? {
        return BarrageData(createParser(context))
    }

    override fun load(data: Any?) {
        if (!isAcceptable(data)) {
            throw IllegalDataException()
        }
        setData(data)
    }
}
