package com.baidu.barrage.source.model

import com.baidu.barrage.model.BaseBarrage
import com.baidu.barrage.model.android.BarrageContext
import org.json.JSONObject

class EmptyDanmakuData : DanmakuData<String>() {

    init {
        // Code 0 lets this pass handleData. getItem always returns null, so parsing adds nothing.
        code = 0
        tag = "empty"
    }

    override fun getItem(index: Int, mBarrageContext: BarrageContext): BaseBarrage? {
        return null
    }

    override fun parseFromJson(jsonObject: JSONObject) {

    }
}
