/*
 * Holds one avatar string read from JSON; the companion builds a single Avatar from an object, or
 * a list from an array, and returns null for null input.
 */
package com.baidu.drama.app.dramadetail.model

import org.json.JSONArray
import org.json.JSONObject

class Avatar {
    var avatar: String? = null

    companion object PARSER {
        fun parse(jo: JSONObject?): Avatar? {
            if (jo != null) {
                val avatar = Avatar()
                avatar.avatar = jo.optString("avatar")
                return avatar
            }
            return null
        }

        fun parseList(ja: JSONArray?): List<Avatar>? {
            if (ja != null) {
                val size = ja.length()
                val list = ArrayList<Avatar>()
                for (i in 0 until size) {
                    // getJSONObject throws if an element is not an object; parse never returns
                    // null for a non-null argument, so every element is kept.
                    val avatar = parse(ja.getJSONObject(i))
                    if (avatar != null) {
                        list.add(avatar)
                    }
                }
                return list
            }
            return null
        }
    }
}
