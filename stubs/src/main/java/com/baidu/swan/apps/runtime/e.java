// Stand-in for the mini-app engine's running mini-app (com.baidu.swan, not served), under the
// name and member names the app uses. The engine is not here, so no mini-app ever runs.
package com.baidu.swan.apps.runtime;

import android.os.Bundle;

import com.baidu.swan.apps.setting.SwanAppSetting;

public class e {
    private final String appId;
    private final com.baidu.swan.apps.v.c.b launchInfo;
    private final SwanAppSetting setting = new SwanAppSetting();

    public e(String appId, Bundle launchExtras) {
        this.appId = appId;
        this.launchInfo = new com.baidu.swan.apps.v.c.b(launchExtras);
    }

    /** The running mini-app, or null when none runs. */
    public static e aUn() {
        return d.aUi().current();
    }

    /** The running mini-app, or null when none runs. */
    public static e aUm() {
        return d.aUi().current();
    }

    public String getAppId() {
        return appId;
    }

    /** How the mini-app was launched. */
    public com.baidu.swan.apps.v.c.b aUq() {
        return launchInfo;
    }

    /** The mini-app's permission settings. */
    public SwanAppSetting aUy() {
        return setting;
    }
}
