/*
 * Ad entity built from JSON. parse fills url, title and imageUrl from "scheme", "text" and "icon".
 * imageId and type are vals fixed at 0 that parse never sets.
 */
package com.baidu.drama.app.backtocome

import org.json.JSONException
import org.json.JSONObject

class BackToComeEntity {

    /**
     * 广告位id
     */
    val imageId: Int = 0
    /**
     * 广告数据类型，保留字段
     */
    val type: Int = 0
    /**
     * 点击后会在app内根据url跳转到指定位置
     */
    var url: String? = null
    /**
     * 广告标题
     */
    var title: String? = null
    /**
     * 广告图片
     */
    var imageUrl: String? = null

    companion object {
        /**
         * Parse ad
         *
         * @param backInfo AD
         */
        @JvmStatic
        fun parse(backInfo: JSONObject): BackToComeEntity {
            val ad = BackToComeEntity()
            try {
                // optString gives an empty string, not null, when a key is missing.
                ad.url = backInfo.optString("scheme")
                ad.title = backInfo.optString("text")
                ad.imageUrl = backInfo.optString("icon")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return ad
        }
    }
}
