/*
 * Fans each job event out to every registered DownloadListener2 in list order. Callers register by
 * adding to the public mutable list, and the dispatcher calls these methods from its handler
 * thread.
 */
package common.network.download

class DownloadListenerManager {
    val listeners = mutableListOf<DownloadListener2>()

    fun dispatchSuccess(task: DownloadJob) {
        for (listener in listeners) {
            listener.onSuccess(task)
        }
    }
    fun dispatchProgress(task: DownloadJob) {
        for (listener in listeners) {
            listener.onProgress(task)
        }
    }
    fun dispatchComplete(task: DownloadJob) {
        for (listener in listeners) {
            listener.onComplete(task)
        }
    }
    fun dispatchFailure(task: DownloadJob, exception: Exception) {
        for (listener in listeners) {
            listener.onFailure(task, exception)
        }
    }
}
