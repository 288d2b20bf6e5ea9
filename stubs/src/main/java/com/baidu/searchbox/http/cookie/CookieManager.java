// Stand-in for the search-box network engine (com.baidu.searchbox.http, not served): the cookie
// store the engine reads and writes.
package com.baidu.searchbox.http.cookie;

import java.util.List;

public interface CookieManager {

    void storeCookie(String url, List<String> cookies);

    String getCookie(String url);

    boolean shouldAcceptCookie(String url, String cookies);

    boolean shouldSendCookie(String url, String cookies);
}
