// Stand-in for the search-box runtime's app context holder (com.baidu.searchbox, not served),
// under the name the app calls it by: the application context of the running process.
package com.baidu.searchbox.d.a;

import android.content.Context;

import com.baidu.android.util.AppContext;

public class a_2 {
    /** The running application. */
    public static Context getAppContext() {
        return AppContext.get();
    }
}
