// Stand-in for the search-box united scheme framework (com.baidu.searchbox.unitedscheme, not
// served): a request that tells the scheme protocol version it speaks.
package com.baidu.searchbox.unitedscheme;

public interface SchemeVersioned {
    int getVersion();
}
