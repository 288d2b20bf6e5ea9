// Stand-in for the mini-app package manager's sub-package record (com.baidu.swan.pms, not served):
// a part of an app's package, loaded with the app or on its own.
package com.baidu.swan.pms.model;

public class PMSSubPackage {
    /** The app the sub-package belongs to. */
    public String appId;
    public String pkgName;
    public int versionCode;
    public boolean isIndependent;
}
