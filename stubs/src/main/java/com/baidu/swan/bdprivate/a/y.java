// Stand-in for the mini-app engine's real-name check result (com.baidu.swan, not served), under the
// name the app uses.
package com.baidu.swan.bdprivate.a;

public class y {
    public String callbackkey;
    public boolean seniorRealNameSuc;
}
