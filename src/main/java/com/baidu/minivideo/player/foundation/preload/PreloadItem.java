/*
 * Describes one URL to prefetch: index orders it in PreloadQueue, preCacheSize is the size passed
 * as an int to the prefetch call, and preloadSuccess and errorTimes hold mutable state.
 */
package com.baidu.minivideo.player.foundation.preload;

public class PreloadItem {

    public final long preCacheSize;
    public String url;
    public boolean preloadSuccess;
    public int errorTimes;
    public final int index;

    public PreloadItem(int index, String url, long preCacheSize) {
        this.index = index;
        this.url = url;
        this.preCacheSize = preCacheSize;
    }

    @Override
    public String toString() {
        // The URL is left out of the text.
        return "PreloadItem{" +
                "index=" + index +
                ", errorTimes=" + errorTimes +
                ", isPreloadSuccess=" + preloadSuccess +
                ", preCacheSize=" + preCacheSize + '}';
    }
}
