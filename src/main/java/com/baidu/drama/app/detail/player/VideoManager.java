/*
 * Installs the CyberPlayer core through a lazily created singleton. install calls
 * installCyberPlayer. If that throws, it tries once more, but only when looking up the storage
 * service succeeds. Failures are logged and never rethrown. installCyberPlayer does nothing when
 * the core is already loaded. Its listener answers an install error with one more install call.
 */
package com.baidu.drama.app.detail.player;

import android.content.Context;
import android.os.storage.StorageManager;
import android.util.Log;

import com.baidu.cyberplayer.sdk.CyberPlayerManager;
import com.baidu.drama.Application;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.minivideo.player.foundation.QuickVideoPlayerService;

import common.network.CommonParams;

/**
 * The type Video manager.
 */
public class VideoManager {

    /**
     * Instantiates a new Video manager.
     */
    private VideoManager() {
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static VideoManager getInstance() {
        // The holder class is not initialised until this first call. Class initialisation
        // guarantees the instance is created once.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Install.
     */
    public void install() {
        try {
            installCyberPlayer();
        } catch (Throwable e) {
            LogUtils.log("VideoManager", "Cyber install exception: " + Log.getStackTraceString(e));
            // The retry depends on isStorageReady, which returns true unless obtaining the storage
            // service throws.
            if (isStorageReady()) {
                retryInstall();
            }
        }
    }

    /**
     * Is storage ready boolean.
     *
     * @return the boolean
     */
    private boolean isStorageReady() {
        try {
            StorageManager storageManager =
                    (StorageManager) Application.getInstance().getSystemService(Context.STORAGE_SERVICE);
            return true;
        } catch (Throwable e) {
            LogUtils.log("VideoManager", "Init storage manager exception: " + Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Retry install.
     */
    private void retryInstall() {
        try {
            // A failure here is only logged. A synchronous throw therefore leads to at most two
            // direct attempts per install call.
            installCyberPlayer();
        } catch (Throwable e) {
            LogUtils.log("VideoManager", "Cyber install exception (again): " + Log.getStackTraceString(e));
        }
    }

    /**
     * Install cyber player.
     */
    private void installCyberPlayer() {
        // This loaded check makes repeated install calls do nothing once the core is up.
        if (!CyberPlayerManager.isCoreLoaded()) {
            CyberPlayerManager.install(
                    Application.getInstance(),
                    CommonParams.getCuid(),
                    null,
                    1,
                    QuickVideoPlayerService.class,
                    null,
                    new CyberPlayerManager.InstallListener() {
                        @Override
                        public void onInstallError(int errorCode, int absoluteCode, String errorMessage) {
                            // The retry passes no listener, so a second install error is not
                            // reported back here and retries cannot chain.
                            LogUtils.log("VideoManager",
                                    "Cyber install error: " + errorCode + ", " + absoluteCode + ", " + errorMessage);
                            // retry once without a listener
                            CyberPlayerManager.install(
                                    Application.getInstance(),
                                    CommonParams.getCuid(),
                                    null,
                                    1,
                                    QuickVideoPlayerService.class,
                                    null,
                                    null);
                        }

                        // Progress and success callbacks are ignored, so nothing here reports a
                        // completed install.
                        @Override
                        public void onInstallProgress(int progress, int percent) {
                        }

                        @Override
                        public void onInstallSuccess(int errorCode, String errorMessage) {
                        }
                    });
        }
    }

    /**
     * The type Singleton holder.
     */
    private static class SingletonHolder {
        /**
         * The constant INSTANCE.
         */
        private static final VideoManager INSTANCE = new VideoManager();
    }
}
