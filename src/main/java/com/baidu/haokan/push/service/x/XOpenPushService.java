package com.baidu.haokan.push.service.x;

import android.content.Intent;

import com.baidu.haokan.push.PushManagerHolder;
import com.baidu.haokan.push.PushStarter;
import com.baidu.haokan.push.log.PushLog;

/**
 * 推送服务
 */

public class XOpenPushService extends XBasePushIntentService {

    /**
     * This name only labels the base class debug logs.
     */
    public XOpenPushService() {
        super("XOpenPushService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (PushManagerHolder.isDebug()) {
            PushLog.info("PushConfig XOpenPushService onCreate");
        }
    }

    /**
     * The intent's extras are not read; each delivered intent calls PushStarter.start with this
     * service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        PushStarter.start(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (PushManagerHolder.isDebug()) {
            PushLog.info("PushConfig XOpenPushService onDestroy");
        }
    }
}
