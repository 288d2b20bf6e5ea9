/*
 * Singleton holding the application context and a URL map, and deleting the video cache directory
 * on an IO pool thread instead of the caller's thread.
 */
package com.baidu.minivideo.player.foundation.preload;

import android.content.Context;

import com.baidu.minivideo.player.foundation.proxy.CacheDirectories;
import com.baidu.minivideo.player.util.PlayerUtils;

import common.pool.IoThreadPools;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreloadCacheManager {

    private Context appContext;
    private Map<String, String> preloadUrls;

    private PreloadCacheManager() {
        preloadUrls = new ConcurrentHashMap<>();
    }

    public static final PreloadCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the passed one, so an Activity context is not
        // retained.
        appContext = context.getApplicationContext();
    }

    public void clearCacheAsync(Context context) {
        File targetDir = CacheDirectories.getExternalVideoDir(context);
        if (!targetDir.exists()) {
            // The internal directory is used only when the external one does not exist. If neither
            // exists, no job is scheduled.
            targetDir = CacheDirectories.getInternalVideoDir(context);
        }
        if (!targetDir.exists()) {
            return;
        }
        // An effectively final copy is needed for the anonymous Runnable to capture.
        File cacheDir = targetDir;
        IoThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The exception is caught inside the job so a failed delete is printed and does
                // not propagate on the pool thread.
                try {
                    PlayerUtils.deleteRecursively(cacheDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static class InstanceHolder {
        private static final PreloadCacheManager instance = new PreloadCacheManager();
    }
}
