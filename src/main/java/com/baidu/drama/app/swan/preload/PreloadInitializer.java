/*
 * Static entry point that creates the PreloadManager singleton from a context; instances hold no
 * state.
 */
package com.baidu.drama.app.swan.preload;

import android.content.Context;

public class PreloadInitializer {

    public PreloadInitializer() {
    }

    public static void init(Context context) {
        //初始化并设置回调
        PreloadManager.init(context);
    }
}
