/*
 * Builds the address that API requests go to. The address is the host, then "api?", then the
 * shared query parameters with any leading "&" removed. The host is read once from the key-value
 * store's "server_host" entry, or taken from the default when that entry is empty, and is then
 * kept in a static field. Calling loadHost again reads the store afresh.
 */
package com.baidu.drama.app.api;

import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.KVEngine;
import common.network.CommonParams;
import common.network.mvideo.ApiEnvironment;

import okhttp3.HttpUrl;

/**
 * Api seting
 */

public class ApiConfig implements ApiEnvironment {
    private static String defaultHost =  "https://drama.example/";
    public static String baseUrl = "";
    private static String host = "";

    public static String getHost() {
        // The cached host is empty until the first lookup, so the store is read only on that first
        // call.
        if (TextUtils.isEmpty(host)) {
            loadHost();
        }
        return host;
    }

    public static void loadHost() {
        KVEngine kvStore = KVStore.getDefaultEngine(Application.getInstance());
        String sp_host = kvStore.getString("server_host");
        if (!TextUtils.isEmpty(sp_host)) {
            host = sp_host;
            if (!host.endsWith("/")) {
                host += "/";
            }
        } else {
            host = defaultHost;
        }
    }

    public static String getCommonParams() {
        String commonParams = CommonParams.getCommonParams(Application.getInstance());
        // The test above guarantees the "&" is at index 0, so only that one character is dropped;
        // "&a=1&b=2" becomes "a=1&b=2".
        if (!TextUtils.isEmpty(commonParams) && commonParams.startsWith("&")) {
            return commonParams.substring(commonParams.indexOf("&") + 1);
        }
        return commonParams;
    }

    public static String getApiUrl() {
        return getHost() + "api?" + getCommonParams();
    }

    /**
     * The environment ApiClient sends through: the api URL with its common parameters, read again
     * on each request.
     */
    @Override
    public HttpUrl getBaseUrl() {
        // OkHttp's parse returns null when the built string is not a valid URL.
        return HttpUrl.parse(getApiUrl());
    }

    @Override
    public String getPathSegment() {
        return "api";
    }
}
