/*
 * Initialises Fresco once for the app with a custom pipeline config. The config fetches through an
 * OkHttp client built on the dispatcher from DispatcherHolder and uses bitmap cache limits scaled
 * to the heap. It turns on downsampling, which lets decoding use the resize options that
 * DraweeImageLoader.into requires, and it registers the trim registry from DraweeImageLoader.
 * After initialising, it resumes the pipeline if it is paused.
 */
package com.baidu.drama.infrastructure.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.drama.Application;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.listener.RequestListener;

import java.util.HashSet;

import common.network.client.NetworkClient;
import common.network.channel.DispatcherHolder;
import okhttp3.OkHttpClient;

/**
 * ImagePipeline配置
 */

public class ImagePipelineInitializer {

    public static ImagePipelineInitializer instance;
    /**
     * The flag belongs to the instance, so the run-once check in initialize applies to each
     * instance separately.
     */
    private boolean initialized = false;

    public static ImagePipelineInitializer getInstance() {
        // Created on first call; the constructor is also public.
        if (instance == null) {
            instance = new ImagePipelineInitializer();
        }
        return instance;
    }

    public ImagePipelineInitializer() {
    }

    /**
     * 初始化.
     */
    public void initialize() {
        if (initialized) {
            return;
        }
        Fresco.initialize(Application.getInstance(), createPipelineConfig());
        DraweeImageLoader.resumePipeline();
        // The flag is set only after Fresco.initialize and the resume call return; if either
        // throws, a later call tries again.
        initialized = true;
    }

    private ImagePipelineConfig createPipelineConfig() {
        // An empty set, so no request listeners are registered.
        HashSet<RequestListener> requestListeners = new HashSet<>();

        // getSystemService can return null, in which case ImageCacheParamsSupplier falls back to a
        // 4 MiB cache.
        ActivityManager activityManager = (ActivityManager) Application.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

        // RGB_565 uses 2 bytes per pixel and has no alpha channel. memoryTrimListener collects the
        // trimmables that DraweeImageLoader.trimMemory later walks. Fetched bytes are pooled in
        // Java buffers, which need none of the pipeline's native libraries.
        return OkHttpImagePipelineConfigFactory.newBuilder(Application.getInstance(), createOkHttpClient())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setBitmapMemoryCacheParamsSupplier(new ImageCacheParamsSupplier(activityManager))
                .setRequestListeners(requestListeners)
                .setMemoryTrimmableRegistry(DraweeImageLoader.memoryTrimListener)
                .build();
    }

    private OkHttpClient createOkHttpClient() {
        // Builds the client from NetworkClient with the dispatcher from DispatcherHolder, so image
        // fetches run on that dispatcher.
        return NetworkClient.newBuilder().dispatcher(DispatcherHolder.INSTANCE.getDispatcher()).build();
    }
}
