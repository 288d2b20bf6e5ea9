/*
 * Downloads every incomplete piece in the shared progress tracker as a parallel ranged GET. Each
 * body is written at its offset in one shared RandomAccessFile. Network callbacks only check the
 * status and read the body; seeking, writing, flag changes, saving the sidecar, progress and the
 * final outcome all run as tasks on the job's executor. Once every piece is either completed or
 * failed, the file is closed. The job then reports completion and deletes the sidecar, or reports
 * failure.
 */
package common.network.download.piece

import com.baidu.xray.agent.instrument.Instrumented
import com.baidu.xray.agent.instrument.XrayOkHttpInstrument
import common.network.download.DownloadJob
import java.io.IOException
import java.io.RandomAccessFile
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

@Instrumented
class PieceDownloader(realTask: DownloadJob) {
    private val okHttpClient = realTask.okHttpClient
    private val state = realTask.progressTracker
    private val file = realTask.getFile()
    private val listener = realTask.callbackDispatcher
    private val executor = realTask.executor
    private val task = realTask.task

    /**
     * Reports 1 when there are no pieces, matching the 0-of-1 progress sent at the start of
     * execute.
     */
    val totalCount: Int
        get() = if (state.hasPieces()) state.pieces.size else 1

    private fun isCompleted(): Boolean {
        return state.pieces.all { it.isCompleted }
    }

    /**
     * 判断所有分片是否都已执行完毕
     */
    private fun isExecuted(): Boolean {
        return state.pieces
                .all { it.isCompleted || it.isFailed }    //已成功或已处理过，则认为已执行
    }

    /**
     * 计数 已完成数
     */
    fun countCompleted(): Int {
        return state.pieces.count { it.isCompleted }
    }

    fun execute() {
        try {
            listener.notifyDownloaded(file, 0, 1)

            // Mode "rws" writes content and metadata synchronously on every update; the file stays
            // open across all callbacks and is closed only once every piece has settled.
            val raf = RandomAccessFile(file, "rws")

            // all on an empty array is true, so with no pieces, or with a restored state that is
            // already done, execute finishes at once without sending any request.
            if (isCompleted()) {
                raf.close()
                state.complete()
                listener.notifyComplete(file)
                return
            }

            state.pieces.forEach { piece ->
                if (!piece.isCompleted) {          //已成功，则跳过
                    val request = Request.Builder()
                            .get()
                            .url(task.url)
                            .header("Range", piece.rangeHeader())
                            .build()
                    // The loop does not wait for responses, so all incomplete pieces are in flight
                    // together.
                    XrayOkHttpInstrument.newCall(okHttpClient, request).enqueue(object : Callback {
                        override fun onResponse(call: Call, response: Response) {
                            // A 200 carries the whole file, which fits only a piece that starts at 0.
                            if (response.code() != 206 && (response.code() != 200 || piece.start != 0)) {
                                response.close()
                                onFailure(call, IOException("HTTP " + response.code()))
                                return
                            }
                            response.body()?.run {
                                val bytes: ByteArray = try {
                                    // The whole body is buffered in memory before writing; for a
                                    // 200 response that is the entire file.
                                    bytes()
                                } catch (e: IOException) {
                                    onFailure(call, e)
                                    return
                                }
                                // 在同一线程池中执行文件操作，保证文件读写同步
                                executor.execute {
                                    try {
                                        // Seeking to piece.start lets pieces arrive in any order
                                        // and still land at the right offset.
                                        raf.seek(piece.start.toLong())
                                        raf.write(bytes)
                                    } catch (e: IOException) {
                                        onFailure(call, e)
                                        return@execute
                                    }
                                    // The piece is marked only after its bytes are written, so a
                                    // write error sends it to onFailure instead.
                                    state.markCompleted(piece)
                                    try {
                                        state.save()
                                    } catch (e: IOException) {
                                        // The piece stays completed in memory; only the resume data is stale.
                                    }
                                    // 回调进度
                                    listener.notifyProgress(countCompleted(), totalCount)
                                    // 执行完成
                                    if (isExecuted()) {
                                        raf.close() //需要关闭文件，否则文件会被一直占用
                                        // A single failed piece keeps the job from completing even
                                        // if this one succeeded; the sidecar stays, so a later run
                                        // can try the failed pieces again.
                                        if (isCompleted()) {
                                            state.complete()
                                            listener.notifyComplete(file)
                                        } else {
                                            listener.notifyFailure(
                                                    Exception("有分片失败")
                                            )
                                        }
                                    }
                                }
                            } ?: onFailure(call, IOException("见鬼了"))
                        }

                        override fun onFailure(call: Call, e: IOException) {
                            // Cancelled calls are dropped without marking the piece, so they never
                            // count toward the all-settled check.
                            if (call.isCanceled())
                                return
                            executor.execute {
                                // Bad status, body read errors and file write errors all end here;
                                // the piece is marked on the executor before checking whether
                                // every piece has now settled.
                                state.markFailed(piece)

                                // 执行完成(由于是分片，提前测有失败的情况)
                                if (isExecuted()) {
                                    raf.close() //需要关闭文件，否则文件会被一直占用
                                    listener.notifyFailure(e)
                                }
                            }
                        }
                    })
                }
            }
        } catch (e: Exception) {
            // Only errors raised while starting, such as opening the file, reach here; per-piece
            // errors go through the callbacks.
            listener.notifyFailure(e)
        }
    }
}
