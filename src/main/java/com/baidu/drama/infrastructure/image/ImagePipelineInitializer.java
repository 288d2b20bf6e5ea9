package com.baidu.drama.infrastructure.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.drama.Application;
import com.facebook.imagepipeline.d.i;

import java.util.HashSet;

import common.network.client.NetworkClient;
import common.network.channel.DispatcherHolder;
import okhttp3.OkHttpClient;

/**
 * ImagePipeline配置
 */

public class ImagePipelineInitializer {

    public static ImagePipelineInitializer instance;
    private boolean initialized = false;

    public static ImagePipelineInitializer getInstance() {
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
        // Repeat calls are ignored. The flag is set only after the pipeline is initialized and
        // resumed.
        if (initialized) {
            return;
        }
        com.facebook.drawee.a.a.c.a(Application.getInstance(), createPipelineConfig());
        // Runs right after initialization so the pipeline is not left paused.
        DraweeImageLoader.resumePipeline();
        initialized = true;
    }

    private i createPipelineConfig() {
        // Passed empty, so no request listeners are registered here.
        HashSet<com.facebook.imagepipeline.i.d> requestListeners = new HashSet<>();

        ActivityManager activityManager = (ActivityManager) Application.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

        // RGB_565 uses 2 bytes per pixel and has no alpha channel. memoryTrimListener collects the
        // trimmables that DraweeImageLoader.trimMemory later walks.
        return com.facebook.imagepipeline.a.a.a_2.a(Application.getInstance(), createOkHttpClient())
                .jC(true)
                .c(Bitmap.Config.RGB_565)
                .c(new ImageCacheParamsSupplier(activityManager))
                .f(requestListeners)
                .a(DraweeImageLoader.memoryTrimListener)
                .bCQ();
    }

    private OkHttpClient createOkHttpClient() {
        // Shares the dispatcher held by DispatcherHolder instead of creating a new one.
        return NetworkClient.newBuilder().dispatcher(DispatcherHolder.INSTANCE.getDispatcher()).build();
    }
}
