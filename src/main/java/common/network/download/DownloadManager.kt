package common.network.download

import common.network.client.NetworkClient
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs the app's downloads into the cache folder "download". A request for a name that is already
 * downloading joins that job; a finished one whose file still exists is reported at once.
 */
class DownloadManager private constructor() {

    /**
     * One thread for all file writes and state saves, so the pieces of a file never write at
     * the same time.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "DownloadManager")
    }

    private val listenerManager = DownloadListenerManager()

    private val jobs = HashMap<String, DownloadJob>()

    private val baseDir: File
        get() {
            val context = NetworkClient.globalConfig.context
            return File(context.externalCacheDir ?: context.cacheDir, "download")
        }

    /**
     * Starts or resumes the download; listener may be null when only the file is wanted.
     */
    @Synchronized
    fun download(request: DownloadRequest, listener: DownloadListener3?) {
        var job = jobs[request.name]
        if (job == null || job.task.url != request.url
                || (job.state == State.COMPLETED && !job.getFile().exists())) {
            job = DownloadJob(request, baseDir, executor, listenerManager)
            jobs[request.name] = job
        }
        job.getFile().parentFile?.mkdirs()
        job.startDownload(listener)
    }

    /**
     * Deletes the downloaded files and saved states, except those of running jobs.
     */
    @Synchronized
    fun clearCache() {
        val running = jobs.values.filter { it.state == State.RUNNING }.map { it.getFile().absolutePath }
        jobs.values.removeAll { it.state != State.RUNNING }
        baseDir.listFiles()?.forEach { file ->
            val path = file.absolutePath
            if (running.none { path == it || path == "$it.json" }) {
                file.deleteRecursively()
            }
        }
    }

    companion object {
        private val manager by lazy { DownloadManager() }

        @JvmStatic
        fun getInstance(): DownloadManager {
            return manager
        }
    }
}
