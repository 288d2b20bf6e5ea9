// Stand-in for the mini-app engine's account host (com.baidu.swan, not served), under the names
// the app implements: login, session values and the passport pages a mini-app can open.
package com.baidu.swan.bdprivate.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.swan.apps.account.LoginStatusListener;
import com.baidu.swan.bdprivate.a.aa;
import com.baidu.swan.bdprivate.a.l;
import com.baidu.swan.bdprivate.a.z;
import com.baidu.swan.bdprivate.extensions.quicklogin.e;

import java.util.ArrayList;
import java.util.List;

public interface a_2 {

    void a(Context context, Bundle options, com.baidu.swan.apps.a.a_2 callback);

    /** Whether the user is logged in. */
    boolean bl(Context context);

    /** The bduss. */
    String bm(Context context);

    void a(String clientId, ArrayList<String> targetTplList, com.baidu.swan.bdprivate.api.b.a_2 callback);

    /** The uid. */
    String bn(Context context);

    String getCuid(Context context);

    /** The user's name and portrait. */
    z bo(Context context);

    void registerLoginStatusListener(LoginStatusListener listener);

    void a(l.a_2 callback, String bduss, List<String> tplList);

    /** The ptoken. */
    String bp(Context context);

    String getZid(Context context);

    void a(Activity activity, String businessScene, String bduss, aa callback);

    void b(Activity activity, String scene, String extra, aa callback);

    void a(Activity activity, String scene, e callback);

    void a(Context context, com.baidu.swan.bdprivate.b.a_2.a_3 callback);

    void a(Context context, com.baidu.swan.bdprivate.d.a_2.a_3 callback);

    void a(Context context, com.baidu.swan.bdprivate.extensions.loginauthmobile.g.a_2 callback, String scene);
}
