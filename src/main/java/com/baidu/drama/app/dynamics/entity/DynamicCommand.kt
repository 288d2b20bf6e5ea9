/*
 * Reads a key/cmd string pair from JSON, returning null for null input and empty strings for
 * missing keys.
 */
package com.baidu.drama.app.dynamics.entity

import org.json.JSONObject

class DynamicCommand {
    var key: String? = null
    var cmd: String? = null

    companion object {
        fun fromJson(json: JSONObject?): DynamicCommand? {

            val command = json?.let {
                DynamicCommand().apply {
                    key = json.optString("key")
                    cmd = json.optString("cmd")
                }
            }
            return command
        }
    }
}
