// Stand-in for the mini-app engine's pay host (com.baidu.swan, not served), under the names the
// app implements.
package com.baidu.swan.apps.u.b;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public interface f {

    void a(Activity activity, String orderInfo, com.baidu.c.a.a_2 callback);

    void b(Activity activity, String orderInfo, com.baidu.c.a.a_2 callback);

    void a(Context context, JSONObject order, com.baidu.c.a.a_2 callback);

    /** Whether the WeChat app is there to pay with. */
    boolean bq(Context context);
}
