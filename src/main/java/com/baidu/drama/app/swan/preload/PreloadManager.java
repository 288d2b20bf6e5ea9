/*
 * Schedules a batch pre-download through PredownloadUtils and tracks its progress in preloadState.
 * 22 allows a run, 23 marks a batch in flight, and the callbacks move it to 24 or 25. The
 * constructor registers the manager with the object from com.baidu.swan.apps.core.k.b.dF and
 * queues one attempt on the IO pool. Each Zt call resets the state to 22, enables preloading and
 * queues another attempt sixty seconds later. getInstance returns null until init has run.
 */
package com.baidu.drama.app.swan.preload;

import android.content.Context;
import android.os.Bundle;

import com.baidu.drama.Application;
import com.baidu.drama.app.swan.predownload.PredownloadUtils;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.hao123.framework.utils.ThreadUtils;
import common.pool.IoThreadPools;

import java.util.ArrayList;

public class PreloadManager implements com.baidu.swan.apps.core.k.b.a_2 {

    private boolean preloadEnabled;
    private static PreloadManager instance;

    public static void init(Context context) {
        instance = new PreloadManager(context);
    }

    public static PreloadManager getInstance() {
        return instance;
    }

    private PreloadManager(Context context) {
        com.baidu.swan.apps.core.k.b.dF(Application.getInstance()).a(this);

        IoThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // preloadState is already 22 when the constructor body runs, even though the field
                // is declared below, because field initializers run before the constructor body.
                if (preloadState == 22) {
                    preDownloadSwanApp();
                }
            }
        });
    }


    /**
     * 预下载状态
     */
    private int preloadState = 22;

    @Override
    public void Zt() {
        LogUtils.d("VeloceHostImpl", "初始化Sailor内核成功，可预下载swan app");
        preloadState = 22;
        setPreloadEnabled(true);
        //延迟60秒执行
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (preloadState == 22) {
                    preDownloadSwanApp();
                }
            }
        }, 1000 * 60);
    }

    private void preDownloadSwanApp() {
        Bundle bundle = new Bundle();
        ArrayList<String> list = new ArrayList<>();
        list.add("");
        if (list.size() == 0) {
            return;
        }
        // Returning at 23 keeps a second attempt from starting a batch while one is in flight.
        if (preloadState == 23) {
            return;
        }
        preloadState = 23;
        bundle.putStringArrayList("preDownLoadSwanApp", list);
        PredownloadUtils.predownloadBatch("", list, new com.baidu.swan.apps.core.pms.a_2() {
            @Override
            public void hx(int code) {
                preloadState = 25;
            }

            @Override
            public void Zw() {
                preloadState = 24;
            }

            @Override
            public void Zx() {
                preloadState = 24;
            }
        });

    }

    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }
}
