/*
 * Sets up a web view as it is built: every constructor stores the context and then runs init. On
 * API 17 init first switches off an enabled accessibility manager through reflection. It then
 * applies default cache mode and the user agent, and adds a download handler only when the context
 * is an Activity. Last, it registers a page client through the instrumentation helper. Scroll
 * changes are passed on to an optional listener, and destroy drops the stored context.
 */
package com.baidu.drama.app.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.baidu.hao123.framework.widget.MWebView;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayWebViewInstrument;

import common.network.client.UserAgentProvider;

import java.lang.reflect.Method;

/**
 * MWebView that sets up caching, the user agent, downloads and its page client.
 */
@Instrumented
public class WebView extends MWebView {

    private Context mContext;
    /**
     * Field initialisers run before the constructor body, so this already refers to the view when
     * init hands it to the handler and page client.
     */
    private WebView selfView = this;
    /**
     * Null until setWebViewScrollListener is called; onScrollChanged checks for null before
     * calling it.
     */
    private ScrollListener scrollListener;

    public interface ScrollListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    public WebView(Context context) throws Throwable {
        super(context);
        mContext = context;
        init();
    }

    public WebView(Context context, AttributeSet attrs) throws Throwable {
        super(context, attrs);
        mContext = context;
        init();
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) throws Throwable {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * The constructors set mContext before calling this, so it is non-null here unless a null
     * context was passed in.
     */
    private void init() throws Throwable {
        setDownloadPicOnLoad(true);
        resetAccessibilityState(mContext);
        WebSettings webSettings = getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The user agent is read through the provider's main-thread accessor, so views are
        // expected to be built on the main thread.
        webSettings.setUserAgentString(UserAgentProvider.getUserAgentOnMainThread());
        // A download handler needs an Activity, so a view built from an application context gets
        // no download listener.
        if (mContext instanceof Activity) {
            setDownloadListener(new DownloadHandler(selfView, (Activity) mContext));
        }
        // The client gets a null Activity when the context is not an Activity, the same condition
        // that skips the download handler.
        XrayWebViewInstrument.setWebViewClient(this,new PageClient(selfView,
                mContext instanceof Activity ? (Activity) mContext : null) {
            @Override
            public void onPageStarted(android.webkit.WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onReceivedError(android.webkit.WebView webView, int errorCode, String
                    description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if (WebViewClient.ERROR_UNSUPPORTED_SCHEME == errorCode) {
                    return;
                }
            }

            @Override
            public void onPageFinished(android.webkit.WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView
                                                            view, String url) {
                if (url.toLowerCase().trim().startsWith("tmall://")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    public void setWebViewScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the reference after super.destroy means init must not run again on this
        // instance.
        mContext = null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener gets the same new and old scroll offsets as the framework callback, after
        // the base class has handled them.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * On API 17, turns the accessibility manager's state off through reflection when it is enabled.
     */
    private void resetAccessibilityState(Context context) {
        // Only the single API level 17 is affected; all other versions, and a null context, skip
        // the reflection entirely.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && context != null) {
            try {
                final AccessibilityManager am = (AccessibilityManager) context.getSystemService
                        (Context.ACCESSIBILITY_SERVICE);
                if (!am.isEnabled()) {
                    return;
                } else {
                    @SuppressWarnings("JavaReflectionMemberAccess") final Method setStateMethod =
                            am.getClass().getDeclaredMethod("setState", int.class);
                    setStateMethod.setAccessible(true);
                    setStateMethod.invoke(am, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }
}
