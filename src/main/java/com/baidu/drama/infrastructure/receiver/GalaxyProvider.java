/*
 * A broadcast receiver whose onReceive ignores every intent it receives.
 */
package com.baidu.drama.infrastructure.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GalaxyProvider extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
