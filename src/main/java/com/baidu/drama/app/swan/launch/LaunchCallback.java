/*
 * Implementation of the z callback interface that ties a swan app launch to SwanStayTimeLogger: DZ
 * starts the stay-time flow and the three-argument a ends it. When a runs, it first tries to open
 * a backScheme found in the launch info's extraData JSON. It then ends the flow and sends the
 * "com.baidu.mv.drama.setup" broadcast from the activity. DY and Zy do nothing.
 */
package com.baidu.drama.app.swan.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.drama.app.swan.SwanStayTimeLogger;
import com.baidu.swan.apps.SwanAppActivity;
import com.baidu.swan.apps.c.b.z;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchCallback implements z {


    @Override
    public void DY() {

    }

    @Override
    public void DZ() {
        SwanStayTimeLogger.getInstance().startStayTimeFlow();
    }

    @Override
    public void Zy() {

    }

    @Override
    public void a(SwanAppActivity activity, int resultCode, com.baidu.swan.apps.v.c.b launchInfo) {
        handleLaunchInfo(activity, launchInfo);
        SwanStayTimeLogger.getInstance().endStayTimeFlow();
        activity.sendBroadcast(new Intent("com.baidu.mv.drama.setup"));
    }

    /**
     * 读取启动信息extraData中的backScheme并跳转
     */
    private void handleLaunchInfo(Context context, com.baidu.swan.apps.v.c.b launchInfo) {
        if (launchInfo != null) {
            Bundle bundle = launchInfo.aJX();
            if (bundle != null) {
                String extraData = bundle.getString("extraData");
                if (!TextUtils.isEmpty(extraData)) {
                    Log.d("VeloceHostImpl", "extraDataObj: " + extraData);
                    try {
                        JSONObject extraDataObj = new JSONObject(extraData);
                        // optString gives an empty string for a missing key, so extraData of
                        // {"other":1} takes the else branch and only logs.
                        String scheme = extraDataObj.optString("backScheme");
                        if (!TextUtils.isEmpty(scheme)) {
                            Log.d("VeloceHostImpl", "scheme: " + scheme);
                            launchBackScheme(context, scheme);
                        } else {
                            Log.d("VeloceHostImpl", "scheme == null");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("VeloceHostImpl", "extraDataObj == null");
                }
            } else {
                Log.d("VeloceHostImpl", "extraData == null");
            }
        } else {
            Log.d("VeloceHostImpl", "launchInfo == null");
        }
    }

    private void launchBackScheme(Context context, String scheme) {
        SchemeRedirectActivity.openUri(context, scheme);
    }
}
