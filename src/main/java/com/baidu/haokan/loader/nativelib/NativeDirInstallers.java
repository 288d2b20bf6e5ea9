package com.baidu.haokan.loader.nativelib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * Picks the NativeDirInstaller that fits the running system's ClassLoader: path elements from
 * Android 6.0, the path list's directories from 4.0, the loader's own paths before that.
 */
public final class NativeDirInstallers {
    private static final String TAG = "NativeDirInstallers";

    private NativeDirInstallers() {
    }

    private static NativeDirInstaller get() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new PathElementsInstaller();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new PathListDirInstaller();
        }
        return new LibPathsInstaller();
    }

    public static void addDirectory(Context context, File dir) {
        try {
            get().addDirectory(context, dir);
        } catch (Throwable e) {
            // the ClassLoader does not have the fields this system should have
            Log.e(TAG, "addDirectory failed: " + dir, e);
        }
    }

    public static boolean hasDirectory(Context context, File dir) {
        try {
            return get().hasDirectory(context, dir);
        } catch (Throwable e) {
            Log.e(TAG, "hasDirectory failed: " + dir, e);
            return false;
        }
    }
}
