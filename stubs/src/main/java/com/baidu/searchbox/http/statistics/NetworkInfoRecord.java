// Stand-in for the search-box network engine (com.baidu.searchbox.http, not served): the record of
// one request's network figures.
package com.baidu.searchbox.http.statistics;

public class NetworkInfoRecord {
}
