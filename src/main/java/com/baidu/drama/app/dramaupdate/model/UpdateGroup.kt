/*
 * Parses one time group: its label, its timestamp and the UpdateDetail entries listed under it.
 */
package com.baidu.drama.app.dramaupdate.model

import org.json.JSONObject

class UpdateGroup {

    companion object {
        fun parse(json: JSONObject?): UpdateGroup {
            return UpdateGroup().apply {
                timeStr = json?.optString("time_str") ?: ""
                // A missing time or a null json gives 0.
                time = json?.optLong("time", 0) ?: 0
                updates = json?.let {
                    // Stays null, not empty, when the array is missing or empty.
                    val updateListJson = it.optJSONArray("update_list") ?: return@let null
                    val updateCount = updateListJson.length()
                    if (updateCount == 0) return@let null

                    return@let arrayListOf<UpdateDetail>().apply {
                        for (idx in 0 until updateCount) {
                            // UpdateDetail.parse never returns null, so every element is added.
                            UpdateDetail.parse(updateListJson.getJSONObject(idx))?.let {
                                add(it)
                            }
                        }
                    }
                }
            }
        }
    }

    var time: Long = 0L
    var timeStr = ""
    var updates: List<UpdateDetail>? = null
}
