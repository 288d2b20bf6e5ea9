/*
 * Decides how a download will be split. When DownloadState2.load succeeds it reuses the matching
 * sidecar. Otherwise it sends a HEAD request and splits the reported length into 128 KiB pieces,
 * storing length and pieces in the shared state and saving them on the job's executor before
 * onSuccess. A server without byte ranges or a usable length leaves the state with no pieces.
 */
package common.network.download.piece

import android.text.TextUtils
import com.baidu.xray.agent.instrument.Instrumented
import com.baidu.xray.agent.instrument.XrayOkHttpInstrument
import common.network.download.DownloadJob
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * @property realTask    下载任务
 */
@Instrumented
class SplitProber(private val realTask: DownloadJob) {
    interface ProbeListener {
        fun onSuccess(prober: SplitProber)

        fun onError(e: Exception)
    }

    companion object {
        /**
         * Example: 300000 bytes gives partCount 2, and 300000 % 2 is 0. The array then holds
         * Piece(0) for bytes 0 to 131071 and an open-ended Piece(131072, 0) for the rest. A length
         * under 128 KiB yields one open-ended piece from 0, and 0 yields none.
         */
        fun splitPieces(fileLength: Int): Array<Piece> {
            // 分割Range
            val partCount = fileLength / (128 * 1024)
            if (fileLength == 0) {
                return emptyArray()
            }
            if (partCount == 0) {
                return arrayOf(Piece(0, 0))
            }
            return if (fileLength % partCount == 0) {
                Array(partCount) {
                    if (it == partCount - 1) {
                        Piece(it * (128 * 1024), 0)
                    } else {
                        Piece(it * (128 * 1024))
                    }
                }
            } else {
                Array(partCount + 1) {
                    if (it == partCount) {
                        Piece(it * (128 * 1024), 0)
                    } else {
                        Piece(it * (128 * 1024))
                    }
                }
            }
        }
    }

    private val state = realTask.progressTracker
    private val executor = realTask.executor

    fun probe(callback: ProbeListener) {
        if (state.load()) {
            // On a restored state the callback runs synchronously on the caller's thread, while
            // the HEAD path reports from the executor.
            callback.onSuccess(this)
        } else {
            requestHead(callback)
        }
    }

    private fun requestHead(listener: ProbeListener) {
        // The start time is stamped only for a fresh probe; a loaded state keeps its saved value.
        state.startTime = System.currentTimeMillis()
        val request = Request.Builder()
                .head()
                .url(realTask.task.url)
                .build()
        XrayOkHttpInstrument.newCall(realTask.okHttpClient, request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val (fileLength, pieces) = try {
                    // A missing Content-Length parses as 0, which splitPieces turns into no
                    // pieces.
                    val length = Integer.parseInt(response.header("Content-Length") ?: "0")
                    val isSupport =
                            TextUtils.equals(response.header("Accept-Ranges"), "bytes")
                    if (!isSupport) {
                        throw Exception("不支持分片")
                    }
                    Pair(length, splitPieces(length))
                } catch (e: Exception) {
                    // A parse error or a missing "Accept-Ranges: bytes" falls back to length 0 and
                    // no pieces instead of an error, so onSuccess still follows.
                    Pair(0, emptyArray<Piece>())
                }
                executor.execute {
                    try {
                        state.updatePieces(fileLength, pieces)
                        // save writes nothing when pieces are empty, so no sidecar is created for
                        // an unsplit download.
                        state.save()
                        listener.onSuccess(this@SplitProber)
                    } catch (e: Exception) {
                        listener.onError(e)
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                executor.execute {
                    listener.onError(e)
                }
            }
        })
    }
}
