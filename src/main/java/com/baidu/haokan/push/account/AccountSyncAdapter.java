/*
 * Sync adapter whose sync pass moves no data; it only logs when debug is on and offers "account"
 * as the wake source.
 */
package com.baidu.haokan.push.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.baidu.haokan.push.PushManagerHolder;
import com.baidu.haokan.push.wake.WakeFrom;
import com.baidu.haokan.push.log.PushLog;

public class AccountSyncAdapter extends AbstractThreadedSyncAdapter {
    public AccountSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        if (PushManagerHolder.isDebug()) {
            PushLog.info("AccountSynAdapter onPerformSync");
        }
        // WakeFrom keeps the first source it is given, so "account" sticks only if no source was
        // recorded earlier, and a later "user" still replaces it.
        WakeFrom.setWakeFrom("account");
    }

}
