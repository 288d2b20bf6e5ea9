/*
 * A base class for push work services. It keeps the name passed to it and offers a static helper
 * that enqueues work for a given service class. The helper builds an explicit intent restricted to
 * this app's package, adds the action and extras only when present, and enqueues it under the
 * given request code. Any failure while building or enqueueing is swallowed.
 */
package com.baidu.drama.app.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.haokan.push.service.x.XBasePushIntentService;

public abstract class BasePushIntentService extends XBasePushIntentService {

    private String serviceName;

    public BasePushIntentService(String name) {
        super(name);
        serviceName = name;
    }

    /**
     * Always uses the application context, so callers' contexts do not matter. An empty or null
     * action leaves the intent without one, and a null bundle adds no extras.
     */
    public static void startService(int requestCode, Class<? extends BasePushIntentService> serviceClazz, String action,
                             Bundle bundle) {
        try {
            Context context = Application.get();
            Intent intent = new Intent(context, serviceClazz);
            // Limits the intent to this app's own package in addition to naming the class.
            intent.setPackage(context.getPackageName());
            if (!TextUtils.isEmpty(action)) {
                intent.setAction(action);
            }
            if (null != bundle) {
                intent.putExtras(bundle);
            }
            enqueueWork(context, serviceClazz, requestCode, intent);
        } catch (Throwable t) {
            // 启动失败时忽略
        }
    }
}
