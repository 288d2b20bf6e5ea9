/*
 * A lazily created singleton that, after register() is called, listens on the application context
 * for connectivity-change broadcasts. It reacts to each one by calling NetworkUtils.getNetworkType
 * and posting a CommonEvent of type 10008 on the default EventBus.
 */
package com.baidu.drama.infrastructure.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.hao123.framework.utils.NetworkUtils;
import org.greenrobot.eventbus.EventBus;

import common.event.CommonEvent;

public class ConnectivityMonitor {

    private static ConnectivityMonitor instance;

    public static ConnectivityMonitor getInstance() {

        // The lock is taken only while no instance has yet been seen; the second check stops two
        // threads from both creating one.
        if (instance == null) { //if there is no instance available... create new one
            synchronized (ConnectivityMonitor.class) {
                if (instance == null) {
                    instance = new ConnectivityMonitor();
                }
            }
        }

        return instance;
    }

    private ConnectivityMonitor() {
    }

    /**
     * Registers on the application context, so the receiver is not tied to any activity's
     * lifetime.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Application.getInstance().registerReceiver(connectivityReceiver, filter);
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Broadcasts with a null or empty action are ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The returned value is not used here.
                NetworkUtils.getNetworkType(context);
                EventBus.getDefault().post(new CommonEvent().setType(10008));
            }
        }
    };
}
