/*
 * Downloads the target with one GET without ranges, truncating the file and streaming the body
 * into it. It uses its own client shared by every instance and never touches the sidecar state.
 * Completion or failure is reported straight from OkHttp's callback thread, not through the job
 * executor.
 */
package common.network.download.piece

import com.baidu.xray.agent.instrument.Instrumented
import com.baidu.xray.agent.instrument.XrayOkHttpInstrument
import common.network.channel.DispatcherHolder
import common.network.client.NetworkClient
import common.network.download.DownloadCallbackDispatcher
import common.network.download.DownloadJob
import java.io.IOException
import java.io.RandomAccessFile
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.Util

/**
 * 整个文件下载器
 *
 * @property realTask   真实下载任务
 */
@Instrumented
class WholeFileDownloader(val realTask: DownloadJob) {
    companion object {
        /**
         * Built once and shared by all instances; its dispatcher comes from DispatcherHolder.
         */
        private val okHttpClient: OkHttpClient = NetworkClient.newBuilder()
                .dispatcher(DispatcherHolder.getDispatcher())
                .build()
    }

    private val listener: DownloadCallbackDispatcher = realTask.callbackDispatcher

    fun execute() {
        val request = Request.Builder()
                .get()
                .url(realTask.task.url)
                .build()

        XrayOkHttpInstrument.newCall(okHttpClient, request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // A non-success status is reported as a failure and its body is not saved.
                if (!response.isSuccessful) {
                    Util.closeQuietly(response)
                    onFailure(call, IOException("HTTP " + response.code()))
                    return
                }
                response.body()?.run {
                    var downloadedFile: RandomAccessFile? = null
                    try {
                        downloadedFile = RandomAccessFile(realTask.getFile(), "rws")
                        // Truncating first means bytes left by an earlier partial or ranged
                        // attempt cannot survive past the new end.
                        downloadedFile.setLength(0)
                        val arr = ByteArray(128 * 1024)
                        source().run {
                            while (!exhausted()) {
                                // read returns how many bytes were copied into arr, up to its 128
                                // KiB size, and only that many are written.
                                val len = read(arr)
                                downloadedFile.write(arr, 0, len)
                            }
                        }
                        // Closed before notifying, so listeners see a flushed and released file;
                        // the second close in finally then has no effect.
                        downloadedFile.close()
                        listener.notifyComplete(realTask.getFile())
                    } catch (e: Exception) {
                        // Any exception, including one thrown by the completion listener, is
                        // wrapped and reported as a failure.
                        onFailure(call, IOException(e))
                    } finally {
                        Util.closeQuietly(downloadedFile)
                        Util.closeQuietly(this)
                    }
                } ?: onFailure(call, IOException("见鬼了"))
            }

            override fun onFailure(call: Call, e: IOException) {
                // 通知失败
                listener.notifyFailure(e)
            }
        })
    }
}
