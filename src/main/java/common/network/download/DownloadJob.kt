/*
 * Holds one download: the request, the target file under the base directory, an atomic state that
 * starts as PAUSED, and a progress tracker that keeps piece data. startDownload decides from the
 * state whether to start. start marks the job RUNNING, probes with SplitProber, then runs
 * PieceDownloader when the tracker has pieces and WholeFileDownloader otherwise. Results flow back
 * through callbackDispatcher, which is replaced whenever a listener is passed in.
 */
package common.network.download

import common.network.channel.DispatcherHolder
import common.network.client.NetworkClient
import common.network.download.piece.DownloadState2
import common.network.download.piece.PieceDownloader
import common.network.download.piece.SplitProber
import common.network.download.piece.WholeFileDownloader
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference

class DownloadJob (
    val task: DownloadRequest,
    private val mBaseDir: File,
    val executor: ExecutorService,
    val downloaderListenerManager: DownloadListenerManager
) {

    val okHttpClient: OkHttpClient = NetworkClient.newBuilder()
        .dispatcher(DispatcherHolder.getDispatcher())
        .build()

    /**
     * Has no listener until startDownload is given one; the private setter keeps replacement
     * inside this class.
     */
    var callbackDispatcher = DownloadCallbackDispatcher(this, null)
        private set

    companion object FileNames {
        @JvmStatic
        fun getFileName(file: File): String {
            return file.name
        }
    }

    /**
     * 下载状态
     */
    private val mState = AtomicReference(State.PAUSED)

    /**
     * Builds a new File on each call from the base directory and task.name.
     */
    fun getFile(): File {
        return File(mBaseDir,task.name)
    }

    /**
     * 下载进度追踪器；state 中会维护切片信息
     */
    val progressTracker = DownloadState2(task, getFile())

    val progress: Int
        get() = progressTracker.procCount
    val startTime: Long
        get() = progressTracker.startTime
    val name: String
        get() = task.name
    /**
     * 获取下载状态
     *
     * @return [State]
     */
    val state: State
        get() = mState.get()

    /**
     * 设置下载状态
     *
     * @param state [State]
     */
    fun setState(state: State) {
        mState.set(state)
    }

    /**
     * Synchronized together with start() setting RUNNING, so a second concurrent call sees RUNNING
     * and returns through the else branch.
     */
    @Synchronized
    fun startDownload(listener: DownloadListener3?) {
        // A null listener keeps the current dispatcher and whatever listener it already has.
        if (listener != null)
            callbackDispatcher = DownloadCallbackDispatcher(this, listener)
        when (state) {
            // FAILED and PAUSED do nothing here and fall through to start() after the when.
            State.FAILED -> {
                // 重试旧请求
            }
            State.PAUSED -> {
                // 重新启动下载
            }
            State.COMPLETED -> {
                // With fileCount 1 the file is already on disk, so both callbacks are replayed as
                // (file, 1, 1) and then complete, with no network work.
                if (task.fileCount == 1) {
                    // 调用文件下载完成的回调
                    callbackDispatcher.notifyDownloaded(getFile(), 1, 1)
                    // 调用全部文件下载完成的回调
                    callbackDispatcher.notifyComplete(getFile())
                } else {
                    // 需要重新下载
                    start()
                }
                // Returns so the start() below is not reached a second time for COMPLETED.
                return
            }
            // 正在下载时不做处理
            else -> return
        }
        start()
    }

    private fun start() {
        setState(State.RUNNING)
        // The prober runs before either downloader, because the piece-or-whole choice reads
        // progressTracker after probing.
        val splitProber = SplitProber(this)
        // 拆分预判是否需要拆分
        splitProber.probe(object : SplitProber.ProbeListener {
            override fun onSuccess(prober: SplitProber) {
                // 如果需要拆分
                if (progressTracker.hasPieces()) {
                    // 开启下载
                    PieceDownloader(this@DownloadJob).execute()
                } else {
                    // 开启常规下载
                    WholeFileDownloader(this@DownloadJob).execute()
                }
            }

            override fun onError(e: Exception) {
                // notifyFailure sets FAILED, so a later startDownload retries through start().
                callbackDispatcher.notifyFailure(e)
            }
        })
    }
}
