/*
 * Base for started services: onBind returns null, so clients cannot bind to them.
 */
package com.baidu.hao123.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started (not bound) service.
 */
public abstract class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
