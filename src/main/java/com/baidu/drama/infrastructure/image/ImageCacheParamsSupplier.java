/*
 * Supplies the bitmap memory cache limits for the image pipeline, scaling the cache size to the
 * app's heap class reported by ActivityManager.
 */
package com.baidu.drama.infrastructure.image;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * ImagePipeline缓存配额
 */
public class ImageCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private final ActivityManager activityManager;

    public ImageCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        return getMemoryCacheParams();
    }

    public MemoryCacheParams getMemoryCacheParams() {
        // Arguments in order: maximum cache size in bytes, at most 256 entries, a 10 MiB eviction
        // queue, 10 eviction-queue entries, and a largest single entry of one tenth of the cache.
        return new MemoryCacheParams(
                computeMemoryCacheSize(),
                256,
                10485760,
                10,
                computeMemoryCacheSize() / 10);
    }

    //计算缓存大小
    private int computeMemoryCacheSize() {
        if (activityManager == null) {
            // Without an ActivityManager the result falls back to 4 MiB, the size of the smallest
            // band.
            return 4194304;
        }
        // getMemoryClass is in MB. For example, 192 gives 201326592 bytes, which falls in the
        // 128–256 MB band and yields a sixth, 33554432 (32 MiB).
        final int maxHeap = Math.min(activityManager.getMemoryClass() * 1048576, Integer.MAX_VALUE);
        // Bands: up to 32 MB of heap gives 4 MiB, up to 64 MB gives 6 MiB, up to 128 MB gives an
        // eighth, up to 256 MB a sixth, and anything above a fifth.
        if (maxHeap <= 33554432) {
            return 4194304;
        } else if (maxHeap <= 67108864) {
            return 6291456;
        } else if (maxHeap <= 134217728) {
            return maxHeap / 8;
        } else if (maxHeap <= 268435456) {
            return maxHeap / 6;
        } else {
            return maxHeap / 5;
        }
    }
}
