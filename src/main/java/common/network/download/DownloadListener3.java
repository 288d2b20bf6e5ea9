package common.network.download;

import java.io.File;

/**
 * The listener of one download; every method is called on the main thread.
 */
public interface DownloadListener3 {
    /**
     * A whole file is written, e.g. (file, 1, 1) for a job of one file; (file, 0, 1) when the
     * pieces of a split download start.
     */
    void onFileProgress(File downloadedFile, int curLen, int totalLen);

    /**
     * Pieces done of all pieces.
     */
    void onProgress(int curLen, int totalLen);

    /**
     * The download is complete and downloadedFile holds it.
     */
    void onSuccess(File downloadedFile);

    void onFail(Exception e);
}
