// Stand-in for the Xray APM SDK's WebView hook: sets the client on the view, unmeasured.
package com.baidu.xray.agent.instrument;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class XrayWebViewInstrument {

    private XrayWebViewInstrument() {
    }

    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }
}
