/*
 * Describes one byte range of the target file and carries its success and failure flags. It
 * converts to and from the JSON kept in the sidecar and renders its HTTP Range header.
 */
package common.network.download.piece

import org.json.JSONException
import org.json.JSONObject

/**
 * 分片的下载区间：
 *  1. 已执行
 *  2. 失败
 *  3. 已成功
 *
 * @property start      起始偏移
 * @property end        终止偏移，当end为0时表示直到文件末尾
 */
class Piece(val start: Int, private val end: Int) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(config: JSONObject): Piece {
            return Piece(
                    config.getInt("start"),
                    config.getInt("end")
            ).apply {
                // Only the completed flag is restored; isFailed starts false, so a failed piece is
                // tried again after a reload.
                isCompleted = config.getBoolean("completed")
            }
        }
    }

    /**
     * Spans 128 KiB inclusive: start 131072 gives end 262143.
     */
    constructor(start: Int) : this(start, start + 128 * 1024 - 1)

    var isFailed: Boolean = false

    var isCompleted: Boolean = false

    fun toJson(): JSONObject? {
        return try {
            JSONObject().apply {
                put("start", start)
                put("completed", isCompleted)
                put("end", end)
            }
        } catch (e: Exception) {
            null
        }
    }

    fun rangeHeader(): String {
        // An end of 0 leaves the range open, e.g. start 262144 gives "bytes=262144-"; otherwise
        // both bounds appear, as in "bytes=131072-262143".
        return String.format("bytes=%s-%s", start, if (isLast) "" else end)
    }

    /**
     * 分片是否是最后一个
     */
    private val isLast: Boolean
        get() = end == 0
}
