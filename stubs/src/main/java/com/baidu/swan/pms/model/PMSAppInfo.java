// Stand-in for the mini-app package manager's app record (com.baidu.swan.pms, not served).
package com.baidu.swan.pms.model;

public class PMSAppInfo {
    public String appId;
    public int appCategory;
    public int versionCode;
    public long updateTime;

    @Override
    public String toString() {
        return "{appId=" + appId + ",category=" + appCategory + ",version=" + versionCode + ",updateTime=" + updateTime + "}";
    }
}
