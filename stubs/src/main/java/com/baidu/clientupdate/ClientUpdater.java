// Stand-in for the Baidu client-update SDK. There is no update server here, so a check always
// answers that no newer version exists. A download of a given update is real: the file is fetched
// to the target path, with progress and state sent as the SDK's broadcasts.
package com.baidu.clientupdate;

import android.content.Context;
import android.content.Intent;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ClientUpdater {
    private static final String ACTION_PROGRESS = "com.baidu.clientupdate.download.PROGRESS_CHANGE";
    private static final String ACTION_STATUS = "com.baidu.clientupdate.download.STATUS_CHANGE";
    private static ClientUpdater instance;

    private final Context context;
    private boolean useCfg;
    private boolean downloadPublicKey;
    private String osName;
    private String typeId;
    private String from;
    private String osBranch;
    private int time;

    private ClientUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ClientUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new ClientUpdater(context);
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void setUseCFG(boolean use) {
        useCfg = use;
    }

    public void setDownloadPublicKey(boolean download) {
        downloadPublicKey = download;
    }

    public void setOsName(String name) {
        osName = name;
    }

    public void setTypeId(String id) {
        typeId = id;
    }

    public void setFrom(String channel) {
        from = channel;
    }

    public void setOsBranch(String branch) {
        osBranch = branch;
    }

    /** Days since the first update check. */
    public void setTime(int days) {
        time = days;
    }

    public void checkUpdate(IClientUpdaterCallback callback) {
        if (callback != null) {
            callback.onCompleted(null, null);
        }
    }

    /** Downloads the update's package to targetPath (a file, or a folder to put it in). */
    public void startDownload(ClientUpdateInfo info, String targetPath) {
        Download download = new Download();
        download.mSourceKey = context.getPackageName() + ":" + info.mVername;
        download.mUrl = info.mDownurl;
        File target = new File(targetPath);
        if (target.isDirectory()) {
            target = new File(target, "update_" + info.mVername + ".apk");
        }
        download.mSavedPath = target.getPath();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.mDownurl).openConnection();
            long total = connection.getContentLength();
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[16 * 1024];
                long done = 0;
                int lastProgress = -1;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        context.sendBroadcast(new Intent(ACTION_PROGRESS).setPackage(context.getPackageName())
                                .putExtra("download", download).putExtra("progress", progress));
                    }
                }
            }
            download.setState(DownloadState.FINISH);
        } catch (Exception e) {
            target.delete();
            download.setState(DownloadState.FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        context.sendBroadcast(new Intent(ACTION_STATUS).setPackage(context.getPackageName())
                .putExtra("download", download));
    }
}
