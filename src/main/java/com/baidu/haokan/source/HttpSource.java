/*
 * Downloads a URL to a file over HttpURLConnection, checking md5 when one is given. An existing
 * output file that already matches is kept without a request. Otherwise the body is written to a
 * temporary file, renamed into place, and then checked. Any exception or md5 mismatch returns
 * false.
 */
package com.baidu.haokan.source;

import android.text.TextUtils;

import com.baidu.hao123.framework.utils.FileUtils;
import com.baidu.hao123.framework.utils.Md5Utils;
import com.baidu.hao123.framework.utils.StreamUtils;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayHttpInstrument;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Instrumented
public class HttpSource implements Fetcher {
    @Override
    public boolean fetch(String url, File outputFile, String md5) {
        // With no md5 there is nothing to compare against, so an existing file is downloaded
        // again.
        if (outputFile.exists() && !TextUtils.isEmpty(md5)) {
            if (md5.equalsIgnoreCase(Md5Utils.fileMd5(outputFile.getAbsolutePath()))) {
                return true;
            }
            FileUtils.delete(outputFile);
        }
        // A millisecond timestamp suffix gives each call its own temp name, for example
        // res.zip.tmp followed by the current time. The finally block deletes this file however
        // the method ends.
        File tmpFile = tempFile(outputFile);
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) XrayHttpInstrument.openConnection(u.openConnection());
            is = connection.getInputStream();
            connection.getContentLength();
            StreamUtils.writeToFile(is, tmpFile);
            if (outputFile.exists() && !TextUtils.isEmpty(md5)) {
                String fileMd5 = Md5Utils.fileMd5(outputFile.getAbsolutePath());
                if (md5.equalsIgnoreCase(fileMd5)) {
                    return true;//文件md5校验成功
                }
                FileUtils.delete(outputFile);
                return false;//文件md5校验失败
            }
            // Clears the target so the rename can take its name.
            FileUtils.delete(outputFile);
            if (tmpFile.renameTo(outputFile)) {
                // Without an md5, any completed download counts as success.
                if (TextUtils.isEmpty(md5)) {
                    return true;//下载文件,不校验md5
                }
                if (md5.equalsIgnoreCase(Md5Utils.fileMd5(outputFile.getAbsolutePath()))) {
                    return true;//下载成功，并校验md5
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(is);
            FileUtils.delete(tmpFile);
            closeConnection(connection);
        }
        return false;//文件下载失败
    }

    public static File tempFile(File file) {
        return new File(file.getAbsolutePath() + ".tmp" + System.currentTimeMillis());
    }

    public static void closeConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

}
