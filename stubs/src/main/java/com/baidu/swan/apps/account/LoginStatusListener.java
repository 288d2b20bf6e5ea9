// Stand-in for the mini-app engine's login listener (com.baidu.swan, not served): told when the
// host's login state changes.
package com.baidu.swan.apps.account;

public interface LoginStatusListener {
    void onLoginStatusChanged(boolean isLogin);
}
