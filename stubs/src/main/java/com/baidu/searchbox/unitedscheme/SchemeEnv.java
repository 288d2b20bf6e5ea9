// Stand-in for the search-box united scheme framework (com.baidu.searchbox.unitedscheme, not
// served): the environment schemes are handled in. The scheme head is the host's to give and
// nothing in the app gives one, so it is empty.
package com.baidu.searchbox.unitedscheme;

import android.content.Context;

public class SchemeEnv {

    public static String getSchemeHead() {
        return "";
    }

    public static Context getAppContext() {
        return com.baidu.searchbox.d.a.a_2.getAppContext();
    }
}
