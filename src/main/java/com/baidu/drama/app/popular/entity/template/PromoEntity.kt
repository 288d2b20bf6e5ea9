/*
 * Promotional template with view type 1 that holds display strings read directly from its JSON
 * object. It has no drama items, so createForId always returns null.
 */
package com.baidu.drama.app.popular.entity.template

import com.baidu.drama.app.popular.entity.PopularItemBase
import org.json.JSONObject

class PromoEntity(type: Int) : PopularTemplate(type) {
    var subTitle: String = ""
        private set
    var tagText: String = ""
        private set
    var poster: String = ""
        private set
    var cmd: String = ""
        private set
    var flag: Boolean = false

    override fun parseFromJson(json: JSONObject?): PopularTemplate? {
        return parsePromo(json)
    }

    override fun createForId(dramaId: String): PopularItemBase? {
        return null
    }

    override fun getViewType(): Int = 1

    /**
     * A null input keeps every field as it was. Otherwise the base fields are parsed first, then
     * each string is read with optString, which gives an empty string for a missing key.
     */
    fun parsePromo(json: JSONObject?): PromoEntity {
        if (json != null) {
            super.parseFromJson(json)
            subTitle = json.optString("sub_title")
            tagText = json.optString("tag_text")
            poster = json.optString("poster")
            cmd = json.optString("cmd")
        }
        return this
    }
}
