/*
 * Job-intent service base that logs creation, destruction and each work item with its service name
 * when debug is on, then passes each queued intent to the subclass's onHandleIntent. Subclasses
 * supply the name through the constructor.
 */
package com.baidu.haokan.push.service;

import android.content.Intent;

import androidx.core.app.SafeJobIntentService;

import com.baidu.haokan.push.PushManagerHolder;
import com.baidu.haokan.push.log.PushLog;

public abstract class BasePushIntentService extends SafeJobIntentService {

    private String serviceName;

    public BasePushIntentService(String name) {
        this.serviceName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (PushManagerHolder.isDebug()) {
            PushLog.info("BasePushIntentService " + serviceName + " onCreate");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (PushManagerHolder.isDebug()) {
            PushLog.info("BasePushIntentService " + serviceName + " onDestroy");
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (PushManagerHolder.isDebug()) {
            PushLog.info("BasePushIntentService " + serviceName + " onHandleWork");
        }
        // The log line comes first, so each work item is recorded even if the subclass then
        // throws.
        onHandleIntent(intent);
    }

    protected abstract void onHandleIntent(Intent intent);

}
