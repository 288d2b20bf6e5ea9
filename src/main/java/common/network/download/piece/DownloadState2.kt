/*
 * Holds the resumable state of a piece-wise download and keeps it as JSON in a sidecar file next
 * to the target. SplitProber either restores it with load or fills it through updatePieces and
 * save. PieceDownloader then sets flags on the same Piece objects through markCompleted and
 * markFailed, and calls save after each finished piece. Once every piece has succeeded, it calls
 * complete to delete the sidecar.
 */
package common.network.download.piece

import common.network.download.DownloadRequest
import java.io.File
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 分片下载任务状态
 *
 * @property task           下载请求
 * @property pieces         分片
 * @property procCount      成功/执行次数
 *
 * @param file              下载文件
 */
class DownloadState2(private val task: DownloadRequest, file: File) {
    companion object {
        /**
         * Appends ".json" to the absolute target path, so /data/a.apk is tracked in
         * /data/a.apk.json.
         */
        @JvmStatic
        fun configFileOf(targetFile: File): File = File("${targetFile.absolutePath}.json")
    }

    private val file: File = configFileOf(file)

    /**
     * Holds the very Piece instances the downloader changes, so save records their current flags.
     */
    var pieces: Array<Piece> = emptyArray()
        private set

    var procCount: Int = 0
        private set

    var startTime: Long = 0

    private var fileLength: Int = 0

    fun hasPieces(): Boolean {
        return pieces.isNotEmpty()
    }

    fun updatePieces(fileLength: Int, pieces: Array<Piece>) {
        this.fileLength = fileLength
        this.pieces = pieces
    }

    fun markCompleted(piece: Piece) {
        piece.isCompleted = true
    }

    fun markFailed(piece: Piece) {
        piece.isFailed = true
    }

    /**
     * Restores state from the sidecar and returns false on any exception, so a missing file,
     * malformed JSON or absent key all mean no saved state. A record is accepted only when both
     * name and url equal the current request, and each accepted load raises procCount by one.
     */
    fun load(): Boolean {
        try {
            val raw = file.readText()
            val json = JSONObject(raw)

            val url = json.getString("url")
            if (!json.getString("name").equals(task.name) or !url.equals(task.url)) {
                return false
            }
            fileLength = json.getInt("fileLength")
            startTime = json.getLong("startTime")
            procCount = json.getInt("procCount") + 1
            val jsonArray = json.getJSONArray("pieces")
            pieces = Array(jsonArray.length()) { Piece.fromJson(jsonArray.getJSONObject(it)) }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    @Throws(IOException::class)
    fun save() {
        if (!hasPieces()) {
            return
        }
        val json = try {
            JSONObject().apply {
                put("name", task.name)
                put("url", task.url)
                put("startTime", startTime)
                put("procCount", procCount)
                put("fileLength", fileLength)

                val pcs = JSONArray()
                pieces.forEachIndexed { index, piece ->
                    pcs.put(index, piece.toJson())
                }
                put("pieces", pcs) //加入pieces
            }
        } catch (e: JSONException) {
            // JSON errors surface as IOException, the only exception save declares.
            throw IOException(e)
        }
        file.writeText(json.toString())
    }

    fun complete() {
        file.delete()
    }
}
