// Stand-in for the mini-app engine's runtime listener (com.baidu.swan, not served), under the
// names the app implements: asked before each install or update step, told of launches.
package com.baidu.swan.apps.u.b;

import android.content.Context;

import com.baidu.swan.apps.x.a.a_2;
import com.baidu.swan.apps.x.a.b;
import com.baidu.swan.apps.x.a.c;
import com.baidu.swan.apps.x.a.f;
import com.baidu.swan.apps.x.a.g;

public interface e {

    boolean a(Context context, a_2 event, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp);

    boolean a(Context context, b event, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp);

    boolean a(Context context, c event, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp);

    boolean a(Context context, com.baidu.swan.apps.x.a.e event, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp);

    boolean a(Context context, f event, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp);

    boolean a(Context context, g event, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp);

    boolean b(Context context, c event, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp);

    boolean c(Context context, c event, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp);

    boolean d(Context context, c event, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp);

    boolean e(Context context, c event, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp);

    boolean f(Context context, c event, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp);

    boolean g(Context context, c event, com.baidu.swan.apps.x.b reporter, com.baidu.swan.apps.runtime.e swanApp);

    void a(com.baidu.swan.apps.c.c.c launchInfo);

    void b(com.baidu.swan.apps.c.c.c launchInfo);

    void c(com.baidu.swan.apps.c.c.c launchInfo);
}
