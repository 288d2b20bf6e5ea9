// Stand-in for the search-box app context provider (com.baidu.searchbox, not served).
package com.baidu.searchbox.common.context;

import android.content.Context;

public class AppContextProvider {

    public static Context getAppContext() {
        return com.baidu.searchbox.d.a.a_2.getAppContext();
    }
}
