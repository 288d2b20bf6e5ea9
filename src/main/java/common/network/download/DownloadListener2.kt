package common.network.download

/**
 * Observes every job of the [DownloadManager], through [DownloadListenerManager]; each method is
 * called on the main thread after the job's own listener.
 */
interface DownloadListener2 {
    fun onSuccess(task: DownloadJob)

    fun onProgress(task: DownloadJob)

    fun onComplete(task: DownloadJob)

    fun onFailure(task: DownloadJob, exception: Exception)
}
