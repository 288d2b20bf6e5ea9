/*
 * Builds a "video" subdirectory under the app's external or internal cache directory. The choice
 * depends on what the caller prefers and on the state of external storage.
 */
package com.baidu.minivideo.player.foundation.proxy;

import android.content.Context;
import android.os.Environment;

import com.baidu.minivideo.player.util.PlayerLog;

import java.io.File;

public class CacheDirectories {
    public static File getExternalVideoDir(Context context) {
        File cacheDir = resolveCacheRoot(context, true);
        return new File(cacheDir, "video");
    }

    public static File getInternalVideoDir(Context context) {
        File cacheDir = resolveCacheRoot(context, false);
        return new File(cacheDir, "video");
    }

    private static File resolveCacheRoot(Context context, boolean preferExternal) {
        String state = "";
        try {
            // If this lookup throws, state stays an empty string, which fails the MEDIA_MOUNTED
            // check below.
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            // A failing storage state lookup is treated as unmounted storage.
            PlayerLog.e(e);
        }
        boolean storageReady = Environment.MEDIA_MOUNTED.equals(state);
        // External cache is used only when the caller asks for it and storage is mounted or built
        // in. For example, asking for external while removable storage is unmounted returns
        // getCacheDir.
        if (preferExternal && (storageReady || !Environment.isExternalStorageRemovable())) {
            return context.getExternalCacheDir();
        }
        return context.getCacheDir();
    }
}
