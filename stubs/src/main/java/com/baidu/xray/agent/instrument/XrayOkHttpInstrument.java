// Stand-in for the Xray APM SDK's OkHttp hook: makes the call the client would make, unmeasured.
package com.baidu.xray.agent.instrument;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class XrayOkHttpInstrument {

    private XrayOkHttpInstrument() {
    }

    public static Call newCall(OkHttpClient client, Request request) {
        return client.newCall(request);
    }
}
