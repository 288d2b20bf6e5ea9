package com.baidu.hao123.framework.utils;

import android.content.Context;

import com.baidu.hao123.framework.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Files of the app: the private files folder (plain names) and the storage folder for downloads.
 */
public final class FileUtils {

    private FileUtils() {
    }

    private static Context app() {
        return BaseApplication.getInstance();
    }

    /**
     * The app's private files folder.
     */
    public static File getFilesDir() {
        return app().getFilesDir();
    }

    /**
     * The app's folder on external storage, or the private files folder when there is none.
     * Downloads such as update packages go below it.
     */
    public static String getStoragePath() {
        File dir = app().getExternalFilesDir(null);
        if (dir == null) {
            dir = app().getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The text of a file in the private files folder, "" when it does not exist or cannot be read.
     */
    public static String readFile(String name) {
        File file = new File(getFilesDir(), name);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtils.copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * Replaces a file in the private files folder with the text.
     */
    public static boolean writeFile(String data, String name) {
        try {
            StreamUtils.writeToFile(new ByteArrayInputStream(
                    (data == null ? "" : data).getBytes(StandardCharsets.UTF_8)), new File(getFilesDir(), name));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file or folder with everything in it. An absolute path is taken as it is, a plain
     * name is looked up in the private files folder.
     */
    public static boolean deleteFile(Context context, String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            Context ctx = context != null ? context : app();
            file = new File(ctx.getFilesDir(), path);
        }
        return delete(file);
    }

    /**
     * Deletes a file or a folder with everything in it. True when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Makes sure the folder that will hold the file exists.
     */
    public static void prepareFile(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        try {
            StreamUtils.writeToFile(new FileInputStream(srcPath), new File(destPath));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies a file of the app's assets to the given file.
     */
    public static boolean copyAsset(String assetName, File dest) {
        try {
            StreamUtils.writeToFile(app().getAssets().open(assetName), dest);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Size in bytes of a file, or of a folder's files; subfolders count only when recursive.
     */
    public static long getFileSize(File file, boolean recursive) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.isDirectory()) {
                    size += child.length();
                } else if (recursive) {
                    size += getFileSize(child, true);
                }
            }
        }
        return size;
    }

    /**
     * A size for display: "512B", "1.5K", "12.3M", "1.25G".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024f);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fG", size / (1024f * 1024 * 1024));
    }
}
