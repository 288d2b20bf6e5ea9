/*
 * Decides when to start push registration, reacting to action codes and network changes.
 * handleAction resets the scheduler (code 0), starts listening for connectivity broadcasts (10001)
 * or refreshes at once (10011). A connectivity broadcast with an available network also calls
 * refreshPush. refreshPush and startPushConfig share netState and retryCount, so
 * PushConfig.startPush runs at most once between resets.
 */
package com.baidu.drama.app.push.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.drama.app.push.config.PushConfig;

public class PushScheduler {
    private static PushScheduler instance;
    private int retryCount = 0;
    private ConnectivityReceiver receiver;
    /**
     * Starts at -1. handleAction sets 1, action 0 sets 2 and startPushConfig sets 0. refreshPush
     * and startPushConfig do nothing while the state is 0 or 2.
     */
    private int netState = -1;

    private PushScheduler() {
    }

    public static PushScheduler getInstance() {
        if (instance == null) {
            synchronized (PushScheduler.class) {
                if (instance == null) {
                    instance = new PushScheduler();
                }
            }
        }

        return instance;
    }

    public void handleAction(Context context, int action) {
        // Every call reopens the state, but only action 0 resets retryCount, so a used retry stays
        // used.
        netState = 1;
        if (action == 0) {
            netState = 2;
            retryCount = 0;
            if (receiver != null) {
                receiver.unRegister(context);
                receiver = null;
            }
        } else if (action == 10001) {
            if (receiver == null) {
                receiver = new ConnectivityReceiver();
            }
            // register does nothing while already registered, so reusing the receiver never
            // registers it twice.
            receiver.register(context);
        } else if (action == 10011) {
            refreshPush(context);
        }
    }

    private void refreshPush(Context context) {
        if (netState == 2 || netState == 0) {
            return;
        }

        // only one retry until the state is reset
        if (retryCount < 1) {
            // Dropping the receiver first stops further connectivity broadcasts from triggering
            // refreshes. Example: after 10001 and a network-up broadcast, netState is 1 and
            // retryCount 0, so startPush runs, netState becomes 0 and retryCount 1. A later 10011
            // sets netState to 1, but retryCount 1 blocks it.
            if (receiver != null) {
                receiver.unRegister(context);
                receiver = null;
            }

            startPushConfig(context);
            retryCount++;
        }
    }

    private void startPushConfig(Context context) {
        if (netState == 2 || netState == 0) {
            return;
        }

        netState = 0;
        PushConfig.getInstance().startPush(context);
    }

    private static class ConnectivityReceiver extends BroadcastReceiver {
        private ConnectivityManager connectivityManager;
        private boolean mRegistered = false;

        public ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The connectivity manager is fetched once and reused. A refresh runs only when an
            // active network reports itself available.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (connectivityManager == null) {
                    connectivityManager = (ConnectivityManager) context.
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                }
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    PushScheduler.getInstance().refreshPush(context);
                }
            }
        }

        public void register(Context context) {
            try {
                // mRegistered prevents registering twice and unregistering a receiver that is not
                // registered. Both calls use the application context so they pair up, and failures
                // are swallowed.
                if (!mRegistered) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    context.getApplicationContext().registerReceiver(this, filter);
                    mRegistered = true;
                }
            } catch (Throwable e) {
                // nothing to do
            }
        }

        public void unRegister(Context context) {
            try {
                if (mRegistered) {
                    context.getApplicationContext().unregisterReceiver(this);
                    mRegistered = false;
                }
            } catch (Throwable e) {
                // nothing to do
            }
        }
    }
}
