// Stand-in for the search-box network engine (com.baidu.searchbox.http, not served): a request
// made through the engine.
package com.baidu.searchbox.http.request;

public class HttpRequest {
}
