package common.network.download

/**
 * One file to fetch: its url and the name it is saved under in the download folder.
 */
class DownloadRequest(val url: String, val name: String) {
    /**
     * A request names a single file.
     */
    val fileCount: Int
        get() = 1
}
