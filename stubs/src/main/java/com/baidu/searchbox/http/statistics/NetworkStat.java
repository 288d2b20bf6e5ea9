// Stand-in for the search-box network engine (com.baidu.searchbox.http, not served): a collector
// of request statistics.
package com.baidu.searchbox.http.statistics;

public interface NetworkStat<T> {
}
