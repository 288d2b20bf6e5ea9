/*
 * Implements Fetcher by starting a DownloadManager download and blocking the caller until the
 * listener reports success or failure. On success it compares the file's MD5 with the expected
 * value and copies the file into target. Failure, interruption, a mismatch or any exception
 * returns false. Every callback updates progress and is forwarded to listeners.
 */
package common.network.util

import android.content.Context
import android.text.TextUtils
import com.baidu.hao123.framework.utils.StreamUtils
import com.baidu.hao123.framework.utils.Md5Utils
import com.baidu.haokan.source.Fetcher
import common.network.download.DownloadListener3
import common.network.download.DownloadManager
import common.network.download.DownloadRequest
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CountDownLatch

class SoDownloader(private val context: Context) : Fetcher {

    /**
     * Each download callback is forwarded to these in list order.
     */
    private val listeners = ArrayList<DownloadListener3>()
    var progress = 0F
    private var downloadedPath: String? = null

    override fun fetch(url: String, target: File, md5: String): Boolean {
        // Download name comes from the md5, so the same md5 always maps to the same name.
        val request = DownloadRequest(url, "soloader-$md5")
        // Counted down once, by onSuccess or onFail, which releases the await below.
        val latch = CountDownLatch(1)
        DownloadManager.getInstance().download(request, object : DownloadListener3 {
            override fun onFileProgress(downloadedFile: File, curLen: Int, totalLen: Int) {
                // Fraction done, for example 512 of 2048 gives 0.25.
                progress = curLen * 1F / totalLen
                for (listener in listeners) {
                    listener.onFileProgress(downloadedFile, curLen, totalLen)
                }
            }

            override fun onSuccess(downloadedFile: File) {
                downloadedPath = downloadedFile.absolutePath

                for (listener in listeners) {
                    listener.onSuccess(downloadedFile)
                }
                latch.countDown()
            }

            override fun onProgress(curLen: Int, totalLen: Int) {
                progress = curLen * 1F / totalLen
                for (listener in listeners) {
                    listener.onProgress(curLen, totalLen)
                }
            }

            override fun onFail(e: Exception) {
                for (listener in listeners) {
                    listener.onFail(e)
                }
                latch.countDown()
            }
        })
        try {
            latch.await()
        } catch (e: InterruptedException) {
            // An interrupted wait clears the path, so fetch returns false.
            downloadedPath = null
        }
        val path = downloadedPath ?: return false
        try {
            if (!TextUtils.equals(Md5Utils.fileMd5(path), md5)) {
                return false
            }
            // Removes any existing target before the copy writes it.
            if (target.exists()) {
                target.delete()
            }
            StreamUtils.writeToFile(FileInputStream(path), target)
            return true
        } catch (e: Exception) {
            return false
        }
    }

}
