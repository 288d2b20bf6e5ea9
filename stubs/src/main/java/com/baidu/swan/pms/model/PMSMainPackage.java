// Stand-in for the mini-app package manager's main package record (com.baidu.swan.pms, not
// served).
package com.baidu.swan.pms.model;

public class PMSMainPackage {
    public String pkgName;
    public int versionCode;

    @Override
    public String toString() {
        return "{pkgName=" + pkgName + ",version=" + versionCode + "}";
    }
}
