/*
 * Relays download events to an optional DownloadListener3 and to the job's
 * DownloadListenerManager, posting each pair of callbacks to one Handler so both run on that
 * handler's thread. Completion and failure change the job's state at once on the calling thread,
 * before the posted callbacks run.
 */
package common.network.download

import android.os.Handler
import android.os.Looper
import java.io.File

class DownloadCallbackDispatcher (
    /**
     * 关联的下载任务
     */
    private val realTask: DownloadJob,
    /**
     * 下载相关的回调
     */
    private val listener: DownloadListener3?,

    private val handler: Handler
) {
    /**
     * Defaults the handler to the main looper, so listeners are called on the UI thread.
     */
    constructor(realTask: DownloadJob, listener: DownloadListener3?) : this(realTask, listener, Handler(Looper.getMainLooper()))

    fun notifyDownloaded(downloadedFile: File, totalTasks: Int, totalFiles: Int) {
        handler.post {
            // 回调下载完成的方法
            listener?.onFileProgress(downloadedFile, totalTasks, totalFiles)
            // A single finished file is reported to the manager as a success, while the
            // whole-download finish goes to dispatchComplete.
            realTask.downloaderListenerManager.dispatchSuccess(realTask)
        }
    }

    fun notifyProgress(downloadBytes: Int, totalBytes: Int) {
        handler.post {
            // 回调下载进度的方法
            listener?.onProgress(downloadBytes , totalBytes)
            realTask.downloaderListenerManager.dispatchProgress(realTask)
        }
    }

    fun notifyComplete(downloadedFile: File) {
        // Set before posting, so a state read right after this call already sees COMPLETED even
        // though listeners have not run yet.
        realTask.setState(State.COMPLETED)
        handler.post {
            listener?.onSuccess(downloadedFile)
            realTask.downloaderListenerManager.dispatchComplete(realTask)
        }
    }

    fun notifyFailure(exception: Exception) {
        realTask.setState(State.FAILED)
        handler.post {
            listener?.onFail(exception)
            realTask.downloaderListenerManager.dispatchFailure(realTask, exception)
        }
    }
}
