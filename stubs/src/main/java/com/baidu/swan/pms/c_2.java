// Stand-in for the mini-app package manager (com.baidu.swan.pms, not served), under the name the
// app calls it by. There is no package server here: a query with no app ids has nothing new, and
// any other fails with code -1.
package com.baidu.swan.pms;

import com.baidu.swan.apps.core.pms.d_2;
import com.baidu.swan.pms.query.b;

public class c_2 {

    public static void a(b query, d_2 listener) {
        if (listener == null) {
            return;
        }
        if (query == null || query.getAppIds().isEmpty()) {
            listener.onNothingNew();
        } else {
            listener.onFailed(-1);
        }
    }
}
