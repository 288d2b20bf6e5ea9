// Stand-in for the Cyber video player engine's manager. The engine core (decoders, cache, prefetch)
// is not here: install loads nothing and succeeds, the video cache is always empty and prefetching
// does nothing. The listeners of the engine's player view (CyberVideoView) are declared here.
package com.baidu.cyberplayer.sdk;

import android.content.Context;

import java.util.List;
import java.util.Map;

public final class CyberPlayerManager {
    private static volatile boolean coreLoaded;

    private CyberPlayerManager() {
    }

    public static boolean isCoreLoaded() {
        return coreLoaded;
    }

    public static void install(Context context, String cuid, String coreDir, int installType,
            Class<?> playerService, Map<String, String> options, InstallListener listener) {
        coreLoaded = true;
        if (listener != null) {
            listener.onInstallSuccess(0, "installed");
        }
    }

    /** Whether the cache holds the video of the key (its address). */
    public static boolean hasCacheFile(String key) {
        return false;
    }

    /** The bytes the video cache takes. */
    public static long getVideoCacheSize() {
        return 0;
    }

    public static void deleteVideoCache(OnDeleteListener listener) {
        if (listener != null) {
            listener.onDeleteComplete(0, 0);
        }
    }

    /** Would load the first bytes of a video into the cache. */
    public static void prefetch(String url, String userAgent, String referer, int type, int size, HttpDNS dns) {
    }

    public static void stopPrefetch(String url) {
    }

    public interface InstallListener {
        void onInstallSuccess(int code, String message);

        void onInstallError(int errorCode, int absoluteCode, String message);

        void onInstallProgress(int progress, int percent);
    }

    public interface OnDeleteListener {
        /** del: the files deleted; free: the bytes freed. */
        void onDeleteComplete(int del, long free);
    }

    /** The host's name lookup for the engine's requests. */
    public interface HttpDNS {
        List<String> getIpList(String url);
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }

    /** percent: how much of the video is loaded. */
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);
    }
}
