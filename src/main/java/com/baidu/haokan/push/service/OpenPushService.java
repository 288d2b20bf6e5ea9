package com.baidu.haokan.push.service;

import android.content.Context;
import android.content.Intent;

import com.baidu.haokan.push.PushManagerHolder;
import com.baidu.haokan.push.PushStarter;
import com.baidu.haokan.push.log.PushLog;

/**
 * 推送服务
 */

public class OpenPushService extends BasePushIntentService {

    /**
     * This name only labels the base class debug logs.
     */
    public OpenPushService() {
        super("OpenPushService");
    }

    /**
     * Called by name from PushManagerHolder.startPushService: queues one start of the push service
     * as work of this service. The number the holder passes (its options' interval, 10003 in the
     * app) is the work's job id.
     */
    public static void startPushService(Context context, int jobId) {
        enqueueWork(context, OpenPushService.class, jobId, new Intent(context, OpenPushService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (PushManagerHolder.isDebug()) {
            PushLog.info("PushConfig OpenPushService onCreate");
        }
    }

    /**
     * The intent's contents are ignored; every delivered intent runs PushStarter.start with this
     * service as context.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        PushStarter.start(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (PushManagerHolder.isDebug()) {
            PushLog.info("PushConfig OpenPushService onDestroy");
        }
    }
}
