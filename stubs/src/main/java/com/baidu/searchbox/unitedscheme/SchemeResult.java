// Stand-in for the search-box united scheme framework (com.baidu.searchbox.unitedscheme, not
// served): the outcome of handling a scheme.
package com.baidu.searchbox.unitedscheme;

public class SchemeResult {

    /** What a listener is told when a scheme has been handled. */
    public static class Data {
    }
}
