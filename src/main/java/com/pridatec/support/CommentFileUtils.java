package com.pridatec.support;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.hao123.framework.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the comment module: the cache of compressed and thumbnail pictures, saved pictures and
 * downloads.
 */
public class CommentFileUtils {

    private static final String CACHE_FOLDER = "comment";

    /**
     * The folder for compressed pictures and thumbnails, on external storage when there is one;
     * null when it cannot be created.
     */
    public static File getCacheDir() {
        Context context = BaseApplication.getInstance();
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, CACHE_FOLDER);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * The folder saved pictures go to, where the gallery finds them.
     */
    public static String getSaveDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The name a download is kept under in the download folder: the given name itself, so the
     * downloaded file can be found again by it.
     */
    public static String getDownloadPath(String name) {
        return name;
    }

    public static String joinPath(File dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * The last segment of the path: "/a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * A still picture's file name.
     */
    public static String buildFileName(String name) {
        return name + ".jpg";
    }

    /**
     * A GIF's file name.
     */
    public static String buildTypedFileName(String name) {
        return name + ".gif";
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Deletes the file; false when there was none or it could not be deleted.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Copies src to dest, replacing dest and creating its folder.
     */
    public static void copyFile(String src, String dest) throws IOException {
        File destFile = new File(dest);
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Lets the media scanner add the saved picture to the gallery.
     */
    public static void scanFile(String path) {
        MediaScannerConnection.scanFile(BaseApplication.getInstance(), new String[]{path}, null, null);
    }

    /**
     * Opens the app's system settings page, where the user can grant the denied storage access.
     */
    public static void openGallery(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
