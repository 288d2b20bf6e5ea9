// Stand-in for the mini-app engine's host user info (com.baidu.swan, not served), under the name
// and field names the app uses: the portrait URL (elA) and the display name.
package com.baidu.swan.bdprivate.a;

public class z {
    public String elA;
    public String displayName;
}
