/*
 * Plugs into the HTTP library as its context, but only the cookie hook returns a real object: each
 * getCookieManager call yields a PyramidCookieManager built with the memory and persistence flags.
 * Network statistics and both DNS factories return null, the fallback connect delay is 0,
 * IPv4-only forcing is off, and init, record and prefetch calls do nothing.
 */
package com.baidu.drama.app.cookie;

import com.baidu.searchbox.http.IHttpContext;
import com.baidu.searchbox.http.IHttpDns;
import com.baidu.searchbox.http.cookie.CookieManager;
import com.baidu.searchbox.http.request.HttpRequest;
import com.baidu.searchbox.http.statistics.NetworkInfoRecord;
import com.baidu.searchbox.http.statistics.NetworkStat;

import okhttp3.Request;

public class HttpContextImpl implements IHttpContext {
    @Override
    public void init() {

    }

    @Override
    public NetworkStat<Request> getNewNetworkStat() {
        return null;
    }

    @Override
    public CookieManager getCookieManager(boolean isMemory, boolean isPersistent) {
        // Nothing is cached here, so two calls give two separate managers.
        return new PyramidCookieManager(isMemory, isPersistent);
    }

    @Override
    public IHttpDns getNewHttpDns() {
        return null;
    }

    @Override
    public IHttpDns getNewCloneHttpDns(HttpRequest httpRequest) {
        return null;
    }

    @Override
    public int getFallbackConnectDelayMs() {
        return 0;
    }

    @Override
    public void setNetworkInfoRecord(NetworkInfoRecord networkInfoRecord) {

    }

    @Override
    public boolean forceHttpDnsIPv4OnlyInDualStack(HttpRequest httpRequest) {
        return false;
    }

    @Override
    public void prefetchDnsResult(String host) {

    }
}
