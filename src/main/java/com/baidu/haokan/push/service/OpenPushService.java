package com.baidu.haokan.push.service;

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
