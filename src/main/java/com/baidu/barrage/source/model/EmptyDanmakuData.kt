package com.baidu.barrage.source.model

import com.baidu.barrage.model.Barrage
import com.baidu.barrage.model.android.BarrageContext
import org.json.JSONObject

class EmptyDanmakuData : DanmakuData<String>() {

    init {
        // Errno 0 lets this pass handleData. createBarrageItem always returns null, so parsing adds nothing.
        errno = 0
        tag = "empty"
    }

    override fun createBarrageItem(index: Int, mBarrageContext: BarrageContext): Barrage? {
        return null
    }

    override fun parseFromJson(jsonObject: JSONObject) {

    }
}
