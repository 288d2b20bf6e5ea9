/*
 * Lazy singleton that holds a bind status and a binding flag for the push service. startRebind
 * asks the push service to start only while the status is still NONE, then moves it to UN_BIND, so
 * each later call does nothing.
 */
package com.baidu.haokan.push.hk;

import android.content.Context;

import com.baidu.haokan.push.PushManagerHolder;
import com.baidu.haokan.push.log.PushLog;

/**
 * 重新绑定推送服务
 */
public class PushRebinder {
    private static PushRebinder instance;
    private int retryCount = 0;
    public static int BINDED = 2;//绑定状态
    public static int UN_BIND = 0;//没绑定状态
    public static int NONE = -1;//初始化状态
    private int bindStatus = NONE;
    private boolean binding = false;

    private PushRebinder() {
    }

    /**
     * The second null check inside the lock stops two racing first callers from each building an
     * instance.
     */
    public static PushRebinder getInstance() {
        if (instance == null) {
            synchronized (PushRebinder.class) {
                if (instance == null) {
                    instance = new PushRebinder();
                }
            }
        }
        return instance;
    }

    public void startRebind(Context context) {
        if (PushManagerHolder.isDebug()) {
            PushLog.info("PushRebind startRebindPushService mBindStatus = " + bindStatus);
        }
        // Only NONE (-1) passes; after the first call sets UN_BIND (0), every later call skips, so
        // this method starts the push service at most once per process.
        if (bindStatus != BINDED && bindStatus != UN_BIND) {
            bindStatus = UN_BIND;
            // getInstance() returns this same object, so this clears its own binding flag before
            // the start request.
            getInstance().setBinding(false);
            PushManagerHolder.getInstance().startPushService(context);
        }
    }

    public boolean isBinding() {
        return binding;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    public int getBindStatus() {
        return bindStatus;
    }
}
