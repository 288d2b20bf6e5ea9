// Stand-in for the mini-app engine's favourite lookup (com.baidu.swan, not served), under the name
// the app calls it by.
package com.baidu.swan.apps.database.favorite;

import com.baidu.swan.apps.favordata.b_2;

public class a_2 {

    /** Whether appKey is a favoured mini-app. */
    public static boolean nh(String appKey) {
        return b_2.aGk().contains(appKey);
    }
}
