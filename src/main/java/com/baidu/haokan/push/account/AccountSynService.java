/*
 * Bound service that hands the system the binder of one shared sync adapter. onCreate builds that
 * adapter once under a lock and onBind returns its binder, so onCreate must have run before any
 * bind.
 */
package com.baidu.haokan.push.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountSynService extends Service {
    private static final byte[] LOCK = new byte[0];
    private static AccountSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new AccountSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
