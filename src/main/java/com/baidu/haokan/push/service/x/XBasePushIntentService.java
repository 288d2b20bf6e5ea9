/*
 * Job-intent service base that forwards each queued work intent to the subclass's onHandleIntent,
 * logging creation, destruction and every work item under the XBasePushIntentService tag when
 * debug is on. The name comes from the subclass constructor and does not change afterwards.
 */
package com.baidu.haokan.push.service.x;

import android.content.Intent;

import androidx.core.app.SafeJobIntentService;

import com.baidu.haokan.push.PushManagerHolder;
import com.baidu.haokan.push.log.PushLog;

/**
 * Mirrors BasePushIntentService; serviceName only appears in
 * debug logs.
 */
public abstract class XBasePushIntentService extends SafeJobIntentService {


    private String serviceName;

    public XBasePushIntentService(String name) {
        this.serviceName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (PushManagerHolder.isDebug()) {
            PushLog.info("XBasePushIntentService " + serviceName + " onCreate");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (PushManagerHolder.isDebug()) {
            PushLog.info("XBasePushIntentService " + serviceName + " onDestroy");
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (PushManagerHolder.isDebug()) {
            PushLog.info("XBasePushIntentService " + serviceName + " onHandleWork");
        }
        // This is the only route to onHandleIntent, so each enqueued intent reaches the subclass
        // here, after its log line.
        onHandleIntent(intent);
    }

    protected abstract void onHandleIntent(Intent intent);
}
