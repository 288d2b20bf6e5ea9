// Stand-in for the search-box network engine (com.baidu.searchbox.http, not served): what the
// host supplies to the engine: cookies, DNS, statistics and connection settings.
package com.baidu.searchbox.http;

import com.baidu.searchbox.http.cookie.CookieManager;
import com.baidu.searchbox.http.request.HttpRequest;
import com.baidu.searchbox.http.statistics.NetworkInfoRecord;
import com.baidu.searchbox.http.statistics.NetworkStat;

import okhttp3.Request;

public interface IHttpContext {

    void init();

    NetworkStat<Request> getNewNetworkStat();

    CookieManager getCookieManager(boolean isMemory, boolean isPersistent);

    IHttpDns getNewHttpDns();

    IHttpDns getNewCloneHttpDns(HttpRequest httpRequest);

    int getFallbackConnectDelayMs();

    void setNetworkInfoRecord(NetworkInfoRecord networkInfoRecord);

    boolean forceHttpDnsIPv4OnlyInDualStack(HttpRequest httpRequest);

    void prefetchDnsResult(String host);
}
