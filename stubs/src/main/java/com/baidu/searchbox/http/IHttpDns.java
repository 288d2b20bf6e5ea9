// Stand-in for the search-box network engine (com.baidu.searchbox.http, not served): a host-given
// DNS resolver.
package com.baidu.searchbox.http;

public interface IHttpDns {
}
