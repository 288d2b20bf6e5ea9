// Stand-in for the mini-app engine's favourite record (com.baidu.swan, not served): one favoured
// mini-app.
package com.baidu.swan.apps.favordata;

public class SwanFavorItemData {
    private final String appKey;
    private final String appName;

    public SwanFavorItemData(String appKey, String appName) {
        this.appKey = appKey;
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
