/*
 * Implementations expose a string id through getSchemeId; nothing else.
 */
package com.baidu.searchbox.h.router;

public interface SchemeIdProvider {

    public String getSchemeId();

}
