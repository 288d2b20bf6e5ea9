package com.baidu.barrage.loader

import android.content.Context
import com.baidu.barrage.data.BarrageData
import com.baidu.barrage.parser.BarrageSource

/**
 * Reads one kind of barrage data: load takes the raw data, getSource gives it to the batch that
 * createData makes.
 */
interface DataLoader {

    fun createData(context: Context): BarrageData?

    @Throws(IllegalDataException::class)
    fun load(data: Any?)

    fun getSource(): BarrageSource<*>?
}
