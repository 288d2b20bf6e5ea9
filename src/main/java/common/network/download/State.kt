package common.network.download

/**
 * Where a [DownloadJob] stands; a new job starts PAUSED.
 */
enum class State {
    RUNNING,
    PAUSED,
    COMPLETED,
    FAILED
}
