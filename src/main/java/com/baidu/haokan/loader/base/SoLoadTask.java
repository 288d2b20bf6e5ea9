/*
 * Downloads a module archive on a background thread, unpacks it, verifies the remote modules
 * through the owning SoLoader2, and then posts one boolean to the UI thread. Each stage runs only
 * if the previous one succeeded. Fetch and unzip each get up to five attempts. Cancelling sets a
 * volatile flag and clears the callback, so a result that is still pending after cancel is
 * dropped.
 */
package com.baidu.haokan.loader.base;

import com.baidu.hao123.framework.utils.FileUtils;
import com.baidu.hao123.framework.utils.ThreadUtils;
import com.baidu.hao123.framework.utils.ZipUtils;
import com.baidu.haokan.loader.LoadCallback;
import com.baidu.haokan.loader.SoInfo;
import com.baidu.haokan.source.AssetSource;
import com.baidu.haokan.source.Fetcher;
import com.baidu.haokan.source.FileSource;
import com.baidu.haokan.source.HttpSource;

import java.io.File;

public class SoLoadTask extends Thread {
    private SoLoader2 loader;
    private SoInfo info;
    private LoadCallback callback;
    /**
     * Written by cancel on the caller's thread and read in the posted UI runnable. Being volatile
     * makes that write visible there.
     */
    private volatile boolean cancelled;

    public SoLoadTask(SoLoader2 loader, SoInfo info, LoadCallback callback) {
        this.loader = loader;
        this.info = info;
        this.callback = callback;
        this.cancelled = false;
    }

    @Override
    public void run() {
        super.run();

        File soDir = SoLoader2.getSoDir(loader.getConfig(), info);
        // The archive sits beside the res directory that verifyModules reads, so unpacking into
        // soDir must produce soDir/res.
        File soZip = new File(soDir, "res.zip");

        FileUtils.prepareFile(soZip);
        boolean fetch = fetchWithRetries(info.url, soZip, info.md5);

        if (!fetch) {
            notifyResult(false);

            return;
        }

        boolean copy = copyWithRetries(soZip, soDir);
        if (!copy) {
            notifyResult(false);

            return;
        }

        File resDir = new File(soDir, "res");
        boolean verify = loader.verifyModules(resDir);

        if (!verify) {
            notifyResult(false);

            return;
        }

        notifyResult(true);

    }

    private boolean copyWithRetries(File file, File dir) {
        // Five attempts in total, run back to back with no delay between them.
        int retry = 5;

        while (retry > 0) {
            boolean copy = ZipUtils.unzip(file, dir);
            if (copy) {

                return true;
            }

            retry --;
        }

        return false;
    }

    private boolean fetchWithRetries(String url, File file, String md5) {
        // An override set on the loader takes precedence over the URL scheme. If neither gives a
        // fetcher, the method returns false without any attempt.
        Fetcher source = loader.getSourceOverride();
        if (source == null) {
            source = createSource(url);
        }

        if (source != null) {
            int retry = 5;

            while (retry > 0) {
                boolean fetch = source.fetch(url, file, md5);
                if (fetch) {

                    return true;
                }

                retry --;
            }

        }

        return false;
    }

    private Fetcher createSource(String url) {
        Fetcher source = null;
        // Only this check ignores case, so https URLs also match. An unknown scheme returns null.
        if (url.toLowerCase().startsWith("http")) {
            source = new HttpSource();
        } else if (url.startsWith("assets://")) {
            source = new AssetSource();
        } else if (url.startsWith("file://")) {
            source = new FileSource();
        }

        return source;
    }

    public void cancel() {
        cancelled = true;
        callback = null;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private void notifyResult(final boolean result) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs on the UI thread, because cancel may happen
                // between posting and running.
                if (!isCancelled() && callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

}
