// Stand-in for the TurboNet network engine's OkHttp interceptor, which would send OkHttp's
// requests through the engine. The engine is not here, so requests go on through OkHttp.
package com.baidu.turbonet.net;

import java.io.IOException;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.Response;

public class OkHttp3Interceptor implements Interceptor {
    private final TurbonetContext context;
    private final CookieJar cookieJar;

    public OkHttp3Interceptor(TurbonetContext context, CookieJar cookieJar) {
        this.context = context;
        this.cookieJar = cookieJar;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
