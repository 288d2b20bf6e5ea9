// Stand-in for the mini-app engine's account host (com.baidu.swan, not served), under the name the
// app implements: gives the device's zid.
package com.baidu.swan.apps.u.b;

import android.content.Context;

public interface k {
    String bj(Context context);
}
