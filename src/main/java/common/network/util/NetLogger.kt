/*
 * Wraps Log.i around a fixed tag. create returns null unless the global config is in debug mode,
 * and withSubTag builds "tag.subTag".
 */
package common.network.util

import android.util.Log
import common.network.client.NetworkClient

class NetLogger(private val tag: String) {

    companion object {
        /**
         * Read once when the companion loads; later config changes are not seen.
         */
        val isDebug = NetworkClient.globalConfig.isDebug

        fun create(tag: String): NetLogger? {
            if (isDebug) {
                return NetLogger(tag)
            }
            return null
        }
    }

    fun i(message: String) {
        Log.i(tag, message)
    }

    fun withSubTag(subTag: String): NetLogger {
        return NetLogger("$tag.$subTag")
    }
}
