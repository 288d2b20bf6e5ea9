// Stand-in for the Baidu client-update SDK. A check asks the app's API server (the API server
// replacement's system/clientupdate, at the app's server_host setting) whether a newer version
// exists. A download of a given update is real: the file is fetched to the target path, with
// progress and state sent as the SDK's broadcasts, and checked against the update's md5.
package com.baidu.clientupdate;

import android.content.Context;
import android.content.Intent;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public final class ClientUpdater {
    private static final String ACTION_PROGRESS = "com.baidu.clientupdate.download.PROGRESS_CHANGE";
    private static final String ACTION_STATUS = "com.baidu.clientupdate.download.STATUS_CHANGE";
    private static final String ACTION_RSA_FAIL = "com.baidu.clientupdate.RSA.STATUS_FAIL";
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
        if (instance == null || instance.context != context.getApplicationContext()) {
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

    /**
     * Asks the server at the app's server_host setting (the app's default key-value store) and
     * answers on the calling thread: onCompleted with the update info (mStatus "0" when the app is
     * the newest), onError with the server's error answer, onException when it can't be asked.
     */
    public void checkUpdate(IClientUpdaterCallback callback) {
        if (callback == null) {
            return;
        }
        String host = context.getSharedPreferences("kvstore_default", Context.MODE_PRIVATE).getString("server_host", "");
        HttpURLConnection connection = null;
        try {
            if (host.isEmpty()) {
                throw new IOException("no server_host");
            }
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            connection = (HttpURLConnection) new URL((host.endsWith("/") ? host : host + "/")
                    + "api/system/clientupdate?version_code=" + version).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            if (answer.optInt("errno", -1) != 0) {
                callback.onError(answer);
                return;
            }
            JSONObject data = answer.getJSONObject("data");
            ClientUpdateInfo info = new ClientUpdateInfo();
            info.mStatus = data.optString("status");
            info.mIsForceUpdate = data.optString("force");
            info.mVername = data.optString("version_name");
            info.mChangelog = data.optString("changelog");
            info.mDownurl = data.optString("download_url");
            info.mMd5 = data.optString("md5");
            callback.onCompleted(info, new RuleInfo());
        } catch (Exception e) {
            JSONObject error = new JSONObject();
            try {
                error.put("exception", e.toString());
            } catch (JSONException ignored) {
                // a string value always goes in
            }
            callback.onException(error);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Downloads the update's package to targetPath (an .apk file, or a folder to put it in). */
    public void startDownload(ClientUpdateInfo info, String targetPath) {
        Download download = new Download();
        download.mSourceKey = context.getPackageName() + ":" + info.mVername;
        download.mUrl = info.mDownurl;
        File target = new File(targetPath);
        if (!targetPath.endsWith(".apk")) {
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
            if (info.mMd5 != null && !info.mMd5.isEmpty() && !info.mMd5.equalsIgnoreCase(md5(target))) {
                // The package isn't the one the update check announced: dropped, and told as the
                // SDK's signature failure.
                target.delete();
                download.setState(DownloadState.FAILED);
                context.sendBroadcast(new Intent(ACTION_RSA_FAIL).setPackage(context.getPackageName())
                        .putExtra("download", download));
                return;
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

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
        }
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
