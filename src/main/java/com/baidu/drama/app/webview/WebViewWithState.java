/*
 * A layout that wraps the app's WebView together with a loading spinner, an error view, a top
 * progress bar and a night overlay, and keeps them in step with page events. bindData loads
 * dataSource, with one-shot extra headers, and writes login and cuid cookies for URLs of the app's
 * cookie domain. onViewReady installs clients that drive the indicators, route non-web links to
 * app schemes and queue downloads. A launched scheme is kept in pendingScheme, so onActivityResult
 * with request code 0 can answer the page through a JavaScript callback. Back presses walk page
 * history unless neighbouring history entries repeat.
 */
package com.baidu.drama.app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebBackForwardList;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baidu.drama.Application;
import com.baidu.drama.app.applog.AppLog;
import com.baidu.drama.app.login.SapiAuth;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.SchemeHostWhitelist;
import com.baidu.drama.app.scheme.SchemeUrls;
import com.baidu.drama.app.scheme.core.SchemeCallback;
import com.baidu.drama.infrastructure.widget.LoadingView;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.widget.MWebView;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.hao123.framework.widget.layoutview.MRelativeLayout;
import com.baidu.mv.drama.R;
import com.baidu.util.Base64Encoder;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayWebViewInstrument;

import common.network.CommonParams;
import common.network.download.DownloadManager;
import common.network.download.DownloadRequest;
import common.ui.widget.ErrorView;

import java.util.HashMap;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装WebView的各种状态
 */
@Instrumented
public class WebViewWithState extends MRelativeLayout<String>{

    protected WebView webView;
    protected LoadingView loadingView;
    protected ErrorView errorView;
    private View nightView;
    private ErrorView.ActionCallback actionCallback;
    /**
     * Set when bindData starts loading a non-empty dataSource and reported by getIsLoaded; no code
     * here resets it.
     */
    protected boolean loaded;
    protected ProgressBar progressBar;
    /**
     * Set by a back press that navigates history. It makes the next hideNightView delay the hide
     * by one second, and is then cleared.
     */
    private boolean nightViewHidePending;
    /**
     * The last scheme launched successfully from a non-web link. onActivityResult reads its
     * callback extra to answer the page.
     */
    private SchemeBuilder pendingScheme = null;
    private SchemeListener schemeListener = null;
    private WebViewCallback webViewCallback;
    /**
     * Read on every page event: the center spinner is off by default, while the error view and the
     * top progress bar are on.
     */
    private boolean centerLoadingEnabled = false;
    private boolean errorViewEnabled = true;
    private boolean topLoadingEnabled = true;
    private String tab;
    /**
     * Headers for the next load only; bindData clears them after one use.
     */
    protected HashMap<String,String> extraHeaders;

    public WebViewWithState(Context context) {
        super(context);
    }

    public WebViewWithState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewWithState(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_webview;
    }

    /**
     * Applies the WebView settings, loads dataSource if it is non-empty, then syncs cookies. Text
     * zoom is pinned at 100 percent so system font scaling does not change page layout.
     */
    @Override
    protected void bindData() {
        webView.getSettings().setTextZoom(100);

        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.black));
        webView.setBackgroundResource(R.color.black);

        if (!TextUtils.isEmpty(dataSource)) {
            if (centerLoadingEnabled){
                loadingView.setVisibility(VISIBLE);
            }
            errorView.setVisibility(GONE);
            // The headers are consumed by one load. Clearing them means a later bindData loads the
            // URL without them.
            if(extraHeaders != null && !extraHeaders.isEmpty()) {
                // 加载携带头部的url
                webView.loadUrl(dataSource, extraHeaders);
                extraHeaders = null;
            } else {
                // 加载url
                webView.loadUrl(dataSource);
            }
            loaded = true;
        }
        // 同步登录及cuid等cookie
        syncLoginCookies(dataSource);

        // 设置WebView支持保留第三方cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Needed from API 21, where the WebView rejects third-party cookies by default.
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Finds the child views, then writes the zid cookie and attaches the JS bridge before any page
     * loads. bindData and onViewReady dereference these fields without null checks, so the lookups
     * must succeed.
     */
    @Override
    protected void onInitView() {
        webView = (WebView) findViewById(R.id.mwebview);
        nightView = findViewById(R.id.nightview);
        loadingView = (LoadingView)findViewById(R.id.loadingview);
        errorView = (ErrorView) findViewById(R.id.errorview);
        progressBar = (ProgressBar) findViewById(R.id.htmlprogessbar);
        prepareLoad();
        ZidCookieSync.syncZidCookie(Application.getInstance());

        JsBridge.attach(webView);
    }

    public void setWebViewClientCallBack(WebViewCallback callBack) {
        webViewCallback = callBack;
    }

    /**
     * Installs the page client, then, for an Activity context only, the chrome client and download
     * listener, and finally the retry action on the error view. The page and title hooks forward
     * to webViewCallback when one is set.
     */
    @Override
    protected void onViewReady() {
        XrayWebViewInstrument.setWebViewClient(webView, new MWebView.PageClient(
                webView, (Activity) mContext) {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (topLoadingEnabled) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(0);
                }
                if (webViewCallback != null) {
                    webViewCallback.onPageStarted(view, url, favicon);
                }

                // An unparseable URL yields an empty host and is handled like any rejected host,
                // so media autoplay then needs a user gesture.
                HttpUrl httpUrl = HttpUrl.parse(url);
                String topHost = httpUrl == null ? "" : httpUrl.host();
                if (SchemeHostWhitelist.isTrustedHost(topHost)) {
                    view.getSettings().setMediaPlaybackRequiresUserGesture(false);
                } else {
                    view.getSettings().setMediaPlaybackRequiresUserGesture(true);
                }
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 忽略 ERROR_UNSUPPORTED_SCHEME
                if (WebViewClient.ERROR_UNSUPPORTED_SCHEME == errorCode)
                    return;

                if(errorViewEnabled) {
                    progressBar.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(VISIBLE);
                }
                if (topLoadingEnabled) {
                    progressBar.setProgress(0);
                }
                if (webViewCallback != null) {
                    webViewCallback.onReceivedError(view,errorCode,description,failingUrl);
                }
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(GONE);
                onPageLoaded();
                hideNightView();
                if (topLoadingEnabled) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(INVISIBLE);
                }
                if (webViewCallback != null) {
                    webViewCallback.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // The URL is lowercased and trimmed only for the prefix test; the original url is
                // the one stored and launched. dataSource is updated before routing, so it records
                // the last URL the page tried to open, even when a scheme handles it.
                String finalUrl = url.toLowerCase().trim();
                dataSource = url;
                if (finalUrl.startsWith("http://") || finalUrl.startsWith("https://")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // Non-web links become app schemes launched with request code 0, so the result
                // arrives in onActivityResult's request-code-0 branch. The referrer is the current
                // page's host, or empty when none parses.
                if (mContext instanceof Activity) {
                    Bundle extras = new Bundle();
                    if (!TextUtils.isEmpty(tab)) {
                        extras.putString("tab", tab);
                    }

                    HttpUrl referrer = null;
                    if (webView.getUrl() != null) {
                        referrer = HttpUrl.parse(webView.getUrl());
                    }

                    SchemeBuilder scheme = new SchemeBuilder(url);
                    boolean success = scheme.setReuseTask(true)
                            .setReferrer(referrer == null ? "" : referrer.host())
                            .setRequestCode(0)
                            .putExtras(extras)
                            .setCallback(new SchemeCallback<String>() {
                                // Data handed back by the scheme is loaded as a URL in this
                                // WebView, unless the view has been destroyed.
                                @Override
                                public void onCallback(SchemeBuilder builder, String data) {
                                    if (webView != null) {
                                        webView.loadUrl(data);
                                    }
                                }
                            })
                            .launch(mContext);

                    // A hosting WebViewActivity with closeBackResource set finishes after the
                    // launch attempt, whether or not the launch succeeded.
                    if (mContext instanceof WebViewActivity && ((WebViewActivity) mContext).closeBackResource) {
                        ((WebViewActivity) mContext).finishWithAnimation();
                    }
                    // A successful launch consumes the URL. A failed launch, or a non-Activity
                    // context, falls through to webViewCallback and then to the default handling.
                    if (success) {
                        pendingScheme = scheme;
                        if (schemeListener != null) {
                            schemeListener.onScheme(pendingScheme);
                        }
                        return success;
                    }
                }

                if (webViewCallback != null) {
                    if (webViewCallback.shouldOverrideUrlLoading(view, url))
                        return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        if (mContext instanceof Activity) {
            webView.setWebChromeClient(new MWebView.ChromeClient(
                    webView, (Activity) mContext) {

                @Override
                public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (topLoadingEnabled) {
                        progressBar.setVisibility(VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }

                @Override
                public void onReceivedTitle(android.webkit.WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    if (webViewCallback != null) {
                        webViewCallback.onReceivedTitle(view, title);
                    }
                    onPageLoaded();
                }

                // Geolocation is granted only to origins whose host passes isTrustedHost. Passing
                // false for retain means the choice is not remembered for later requests.
                @Override
                public void onGeolocationPermissionsShowPrompt(
                        String origin, GeolocationPermissions.Callback callback) {
                    HttpUrl originUrl = HttpUrl.parse(origin);
                    boolean trusted = originUrl != null
                            && SchemeHostWhitelist.isTrustedHost(originUrl.host());
                    callback.invoke(origin, trusted, false);
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            });


            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String downloadUrl, String userAgent ,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    startDownload(mContext,downloadUrl,contentLength);
                }
            });

        }

        // Retry reloads only when the network is available. Otherwise it shows a toast and leaves
        // the error view up.
        errorView.setActionCallback(new ErrorView.ActionCallback() {
            @Override
            public void onAction(View v) {
                if (null == webView) {
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtil.showResource(R.string.no_network);
                    return;
                }

                webView.reload();
                if (centerLoadingEnabled){
                    loadingView.setVisibility(VISIBLE);
                }
                errorView.setVisibility(GONE);
                if (actionCallback != null) {
                    actionCallback.onAction(v);
                }
            }
        });
    }

    private void prepareLoad() {

    }

    /**
     * Empty hook for subclasses. It is called from both onPageFinished and onReceivedTitle, so an
     * override may run several times for one page.
     */
    public void onPageLoaded() {

    }

    public boolean getIsLoaded(){
        return loaded;
    }

    /**
     * Acts only while the overlay is shown. After a back navigation, the hide is posted 1000 ms
     * later on a new Handler and the flag is cleared; otherwise the overlay hides at once.
     */
    private void hideNightView() {
        if (nightView.isShown()) {
            if (nightViewHidePending) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nightView.setVisibility(View.GONE);
                    }
                }, 1000);
                nightViewHidePending = false;
            } else {
                nightView.setVisibility(View.GONE);
            }
        }
    }

    public void setActionCallback(ErrorView.ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * For URLs containing the cookie domain, logs the WebView in with the stored bduss when the
     * user is logged in, then writes the two cuid cookies. Empty or other URLs change nothing. An
     * IllegalStateException is printed, and the remaining steps are skipped.
     */
    private void syncLoginCookies(String url) {
        try {
            if (!TextUtils.isEmpty(url) && url.contains(".baidu.com")
                    && SapiAuth.isLogin()) {
                SapiAuth.webLogin(mContext, SapiAuth.getBduss());
            }
            if (!TextUtils.isEmpty(url) && url.contains(".baidu.com")) {
                syncCuidCookie(mContext);
                syncBdboxCuidCookie(mContext);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * 同步cookie
     */
    private void syncCuidCookie(Context context) {
        // The cookie value is Base64 of the cuid's bytes in the platform default charset. A null
        // cuid throws inside the try and is reported through AppLog.sendCrash instead of
        // propagating.
        String cuid = CommonParams.getCuid();
        if (context == null){
            return ;
        }
        try {
            String sync = new String(Base64Encoder.B64Encode(cuid.getBytes()));
            String cuidCookie = buildCuidCookie(sync);

            // createInstance must come before CookieSyncManager.getInstance, which throws
            // otherwise; sync then flushes the cookie store.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager
                    .setAcceptCookie(true);
            cookieManager.setCookie(
                    ".baidu.com",
                    cuidCookie);
            CookieSyncManager.getInstance().sync();

        } catch (Throwable e) {
            AppLog.sendCrash("cookie_cuid", "syncCUIDCookie " + e.toString());
        }
    }

    /**
     * Same steps as syncCuidCookie, but with the bdbox cuid, its own cookie name and its own crash
     * tag.
     */
    private void syncBdboxCuidCookie(Context context) {
        String cuid = CommonParams.getBdboxCuid();
        if (context == null){
            return ;
        }
        try {
            String sync = new String(Base64Encoder.B64Encode(cuid.getBytes()));
            String cookie = buildBdboxCuidCookie(sync);

            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager
                    .setAcceptCookie(true);
            cookieManager.setCookie(
                    ".baidu.com",
                    cookie);
            CookieSyncManager.getInstance().sync();

        } catch (Throwable e) {
            AppLog.sendCrash("cookie_bdboxcuid", "syncCUIDCookie " + e.toString());
        }
    }

    /**
     * Formats the cookie string for CookieManager.setCookie: a value v yields the name, then =v,
     * then the domain attribute and path=/.
     */
    private static String buildCuidCookie(String val) {
        return "BAIDUCUID=" + val + ";domain=.baidu.com;path=/";
    }

    private static String buildBdboxCuidCookie(String val) {
        return "BDBOXCUID=" + val + ";domain=.baidu.com;path=/";
    }

    /**
     * Request code 0 is the scheme launch from shouldOverrideUrlLoading. The result becomes JSON
     * with status, message and data, which is passed to the JavaScript function named by the
     * pending scheme's callback extra. A null Intent gives status 0, an empty message and empty
     * data. Data that is not a JSON object throws JSONException, and then no callback runs. Every
     * other code goes to the WebView's file chooser handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            try {
                JSONObject json = new JSONObject();
                if (data == null) {
                    json.put("status", 0);
                    json.put("message", "");
                    json.put("data", new JSONObject());
                } else {
                    json.put("status", data.getIntExtra("status", 0));
                    json.put("message", data.getStringExtra("message"));
                    String jsonData = data.getStringExtra("data");
                    if (jsonData == null) {
                        json.put("data", new JSONObject());
                    } else {
                        json.put("data", new JSONObject(jsonData));
                    }
                }

                if (pendingScheme != null) {
                    String callback = pendingScheme.getStringExtra("callback");
                    if (!TextUtils.isEmpty(callback)) {
                        webView.loadUrl(SchemeUrls.buildJavascriptCall(callback, json.toString()));
                    }
                }
            } catch (JSONException e) {
            }

        } else {
            webView.handleFileChooserResult(requestCode, resultCode, data);
        }
    }

    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Detaches the children, blanks the page, destroys the WebView and nulls the field. onResume,
     * onPause, the retry action and the scheme callback all check for null afterwards.
     */
    public void destroy() {
        removeAllViews();
        if (null != webView) {
            webView.loadUrl("about:blank");
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Back goes through page history only when history exists and no neighbouring entries repeat.
     * Setting nightViewHidePending makes the coming page finish delay hiding the overlay.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hasDuplicateHistory() && webView.canGoBack()) {
                nightViewHidePending = true;
                prepareLoad();
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same rule as the back key, without touching the night overlay. A false result tells the
     * caller to handle back itself.
     */
    public boolean goBackInHistory() {
        if (!hasDuplicateHistory() && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    /**
     * Compares each pair of neighbouring entries from the first up to the current one. For
     * example, history A, B, B with current index 2 compares A with B, then B with B, and returns
     * true, so back is left to the default handler; A, B, A returns false.
     */
    private boolean hasDuplicateHistory() {
        WebBackForwardList list = webView.copyBackForwardList();
        int currentIndex = list.getCurrentIndex();

        for (int i = 0; i < currentIndex; i++) {
            String urlA = list.getItemAtIndex(i).getUrl();
            String urlB = list.getItemAtIndex(i + 1).getUrl();
            if (urlA != null && urlA.equals(urlB))
                return true;
        }

        return false;
    }

    public void setWebViewScrollListener(WebView.ScrollListener listener) {
        webView.setWebViewScrollListener(listener);
    }

    public void setCenterLoadingEnable(boolean enable) {
        centerLoadingEnabled = enable;
    }

    public void setErrorViewEnable(boolean enable) {
        errorViewEnabled = enable;
    }

    public void setTopLoadingEnable(boolean enable) {
        topLoadingEnabled = enable;
    }

    public WebView getmWebview(){
        return webView;
    }

    public void setTab(String tab){
        this.tab = tab;
    }


    public void setProgressBarStyle(int drawableId) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(mContext.getResources().getDrawable(drawableId));
        }
    }

    public void setSchemeListener(SchemeListener listener) {
        this.schemeListener = listener;
    }

    /**
     * Told about each scheme that launches successfully from a page link, after it is stored as
     * pendingScheme.
     */
    public interface SchemeListener {
        void onScheme(SchemeBuilder builder);
    }

    public void hideCenterLoading() {
        loadingView.setVisibility(GONE);
    }

    private boolean startDownload(Context context, String downloadAddress , Long contentLength) {
        if (!downloadAddress.startsWith("http") && !downloadAddress.startsWith("https") && !downloadAddress.startsWith("ftp")) {
            return false;
        }

        String fileName;
        String[] address = downloadAddress.split("/");
        if (address.length > 1) {
            fileName = address[address.length - 1];
        } else {
            fileName = downloadAddress;
        }

        //截短名字
        int sLength = 50;
        if (null != fileName && fileName.length() > sLength) {
            fileName = fileName.substring(0, sLength);
        }

        DownloadRequest downloadRequest = new DownloadRequest(downloadAddress, fileName);
        DownloadManager.getInstance().download(downloadRequest, null);
        ToastUtil.showResourceWithDuration(R.string.download_started, Toast.LENGTH_LONG);
        return true;
    }

    /**
     * webview加载过程中各种回调，供外部（比如webactivity）调用
     */
    public interface WebViewCallback {
        void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon);
        void onPageFinished(android.webkit.WebView view, String url);
        void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl);
        /**
         * Consulted only for non-web links that no scheme launch handled; returning true stops the
         * default handling.
         */
        boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url);
        void onReceivedTitle(android.webkit.WebView view, String title);
    }
}
