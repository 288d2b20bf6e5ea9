// Stand-in for the search-box united scheme framework (com.baidu.searchbox.unitedscheme, not
// served): the registry of the listener that routes schemes. The listener's type lives with the
// app's copy of the router, so it is handed out as the caller's type. Nothing registers a
// listener, so there is none.
package com.baidu.searchbox.unitedscheme;

public class SchemeRegistry {

    public static <T> T getSchemeListener() {
        return null;
    }
}
