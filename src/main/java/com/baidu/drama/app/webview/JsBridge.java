/*
 * Exposes one JavaScript-callable method to pages: attach turns JavaScript on and registers a
 * JsBridge under the name Xsw. When a page calls wgz, the bridge first checks the host of the
 * WebView's current URL. It then puts the page's string, that URL, the cuid and the login uid into
 * JSON and returns whatever FH.xgz produces from it.
 */
package com.baidu.drama.app.webview;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.baidu.drama.app.login.SapiAuth;
import com.baidu.drama.app.scheme.SchemeHostWhitelist;
import com.baidu.sofire.ac.FH;

import common.network.CommonParams;

import okhttp3.HttpUrl;

import org.json.JSONObject;

/**
 * js桥接
 */

public class JsBridge {

    private WebView webView;
    private Context mContext;

    public static void attach(WebView webView) {
        try {
            Context context = webView.getContext().getApplicationContext();
            // Registration happens only above API 16, where only methods marked
            // JavascriptInterface are reachable from pages. On older versions this code enables
            // neither JavaScript nor the bridge.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new JsBridge(context, webView), "Xsw");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JsBridge(Context context, WebView webView) {
        mContext = context;
        this.webView = webView;
    }

    // 页面JS按名称调用，方法名不可更改
    @JavascriptInterface
    public String wgz(String js) {
        return collectAndSign(js);
    }

    /**
     * Returns an empty string when the WebView has no URL, the URL does not parse, isTrustedHost
     * rejects the host, or any step throws. The JSON keys are js, url, c for the cuid and a for
     * the uid.
     */
    private String collectAndSign(String js) {
        String ret = "";
        try {
            JSONObject jo = new JSONObject();
            String url = webView.getUrl();
            HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
            if (httpUrl == null || !SchemeHostWhitelist.isTrustedHost(httpUrl.host())) {
                return ret;
            }

            jo.put("js", js);
            jo.put("url", url);
            jo.put("c", getCuid());
            jo.put("a", getLoginInfo());
            String s = jo.toString();
            ret = FH.xgz(mContext, s);

        } catch (Throwable e) {
            e.printStackTrace();

        }
        return ret;

    }

    public String getCuid() {
        return CommonParams.getCuid();
    }

    public String getLoginInfo() {
        return SapiAuth.getUid();
    }

}
