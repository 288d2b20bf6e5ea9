// Stand-in for the mini-app engine's launch listener (com.baidu.swan, not served), under the
// names the app implements.
package com.baidu.swan.apps.c.b;

import com.baidu.swan.apps.SwanAppActivity;

public interface z {

    void DY();

    void DZ();

    void Zy();

    /** A mini-app activity finished launching. */
    void a(SwanAppActivity activity, int resultCode, com.baidu.swan.apps.v.c.b launchInfo);
}
