// Stand-in for the mini-app engine's host app listener (com.baidu.swan, not served), under the
// names the app implements.
package com.baidu.swan.apps.u.b;

public interface d {

    /** Told when a queued step may run. */
    interface a_2 {
    }

    void ZC();

    void ZD();

    void ZE();

    void ZF();

    void dB(boolean success);

    void a(a_2 onNextExecuteListener);

    com.baidu.swan.apps.scheme.actions.f.b ZB();

    double[] a(com.baidu.swan.apps.scheme.actions.f.b authorizeSettingItem, String authorizeName);

    void a(String appId, boolean isLogin, boolean isRegister, a_2 listener);
}
