/*
 * Parses one short review with its rank, text, time, snapshot text and star count.
 */
package com.baidu.drama.app.detail.entity

import org.json.JSONObject

class Remark {
    /**
     * 短评排名
     */
    var remarkRank: Int = 0

    /**
     * 短评文本
     */
    var remarkText: String? = ""

    /**
     * 短评时间
     */
    var remarkTime: String? = ""

    /**
     * 历史快照文本
     */
    var historySnapshotText: String? = ""

    /**
     * 星级
     */
    var starNum: Double = 0.0

    companion object {
        @Throws(Exception::class)
        fun parse(json: JSONObject?): Remark {
            val remark = Remark()
            remark.remarkRank = json?.optInt("remark_rank") ?: 0
            remark.remarkText = json?.optString("remark_text")
            remark.remarkTime = json?.optString("remark_time")
            remark.historySnapshotText = json?.optString("history_snapshot_text")
            // The 0 fallbacks apply only when json is null. When an object is present, a missing
            // "star_num" becomes NaN from optDouble, while a missing rank becomes 0.
            remark.starNum = json?.optDouble("star_num") ?: 0.0
            return remark
        }
    }
}
