/*
 * Implements i by putting the share params, as a string under share_params, into a Bundle. That
 * bundle goes to c.a together with MainProcessDelegateActivity and ShareActivity. The reply calls
 * callback.YC() only when apU() is true and share_result is true; every other reply calls aJt().
 * The second a method does nothing.
 */
package com.baidu.drama.app.swan.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.searchbox.process.ipc.a.b_2;
import com.baidu.searchbox.process.ipc.agent.activity.MainProcessDelegateActivity;
import com.baidu.swan.apps.u.b.i;

import org.json.JSONObject;

public class ShareBridge implements i {
    @Override
    public void a(Context context, JSONObject params, final i.a_2 callback) {
        Bundle bundle = new Bundle();
        // params must be non-null and context must be an Activity, or these two lines throw.
        bundle.putString("share_params", params.toString());
        com.baidu.searchbox.process.ipc.a.c.a((Activity) context, MainProcessDelegateActivity.class,
                ShareActivity.class, bundle, new com.baidu.searchbox.process.ipc.a.a_2() {
                    @Override
                    public void a(b_2 data) {
                        if (callback == null) {
                            return;
                        }
                        // getBoolean returns false for a missing key, so a reply without
                        // share_result counts as failure.
                        if (data.apU() && data.cLb.getBoolean("share_result")) {
                            callback.YC();
                        } else {
                            callback.aJt();
                        }
                    }
                });
    }

    @Override
    public void a(Context context, String url, Uri uri) {
    }
}
