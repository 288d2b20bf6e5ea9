package com.baidu.hao123.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * A receiver that knows its own filter and registers itself once; unRegister undoes it.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    private Context registeredContext;

    protected abstract IntentFilter createIntentFilter();

    /**
     * Registers on the application context; a second call before unRegister does nothing.
     */
    public void register(Context context) {
        if (registeredContext != null || context == null) {
            return;
        }
        registeredContext = context.getApplicationContext();
        registeredContext.registerReceiver(this, createIntentFilter());
    }

    public void unRegister() {
        if (registeredContext == null) {
            return;
        }
        try {
            registeredContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        registeredContext = null;
    }
}
