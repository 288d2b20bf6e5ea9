// Stand-in for the mini-app engine's code scan host (com.baidu.swan, not served), under the name
// the app implements.
package com.baidu.swan.apps.u.b;

import android.content.Context;

public interface h {
    void a(Context context, com.baidu.swan.apps.g.a_2 callback);
}
