/*
 * Builds the character-selection model from JSON: a description plus the parsed roles from the
 * "list" array. The description falls back to a string resource, and the result is null when no
 * array is present.
 */
package com.baidu.drama.app.dramadetail.model

import com.baidu.drama.Application
import com.baidu.mv.drama.R
import org.json.JSONObject

class CharacterList {
    /**
     * Reads the resource through Application.get(), so the application must be initialised before
     * any CharacterList is constructed.
     */
    var description: String =
        Application.get().resources.getText(R.string.choose_character).toString()
    var characters: List<RoleInfo>? = null   // 主角列表

    companion object PARSER {
        fun parse(jo: JSONObject): CharacterList? {
            val cl = CharacterList()
            // optString falls back to the string-resource default set at construction when the
            // key is missing.
            cl.description = jo.optString("desc", cl.description)
            val ja = jo.optJSONArray("list")
            // A missing "list" returns null even when "desc" is present; an empty array gives a
            // CharacterList with an empty, non-null list.
            if (ja != null) {
                val size = ja.length()
                val characters = ArrayList<RoleInfo>()
                for (i in 0 until size) {
                    val ri = RoleInfo.parse(ja.getJSONObject(i))
                    if (ri != null) {
                        characters.add(ri)
                    }
                }
                cl.characters = characters
                return cl
            }
            return null
        }
    }
}
