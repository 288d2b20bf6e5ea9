package com.baidu.drama.app.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.app.applog.AppLog;
import com.baidu.drama.app.login.SapiAuth;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;

import common.statusbar.ProfileUpdateListener;
import common.log.AccessLogger;
import common.share.ShareAlertDialog;
import common.share.ShareEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内嵌网页Activity
 * 可通过{@link #openUrl(Context, String, String)}
 * 或{@link #openPage(Context, String, String, String, String)}
 * 或{@link #openPageWithOptions(Context, String, String, boolean, boolean, String, String)}打开
 * 内嵌网页
 */
@DeepLinkAlias(host = "webview", path = "")
public class WebViewActivity extends BaseSwipeActivity
        implements WebViewWithState.WebViewCallback, ProfileUpdateListener {

    /**
     * WebView
     */
    protected WebViewWithState webView;

    /**
     * 标题栏
     */
    protected View titleBar;

    /**
     * 标题
     */
    protected TextView titleText;

    /**
     * 标题栏左侧返回按钮
     */
    protected ImageView titleBarLeftIcon;

    /**
     * 标题栏右侧分享按钮
     */
    protected ImageView titleBarRightIcon;
    /**
     * Looked up in onInitData but never changed by this class.
     */
    protected View nightModeCover;

    /**
     * Root container whose background is set by applyTitleBarTheme.
     */
    protected RelativeLayout rootLayout;

    //游戏控制栏包含退出按钮
    private WebViewGameNavigator gameNavigator;

    /**
     * Starts from the style's showTitleBar and can be overridden by the "isHideTitleBar" extra;
     * updateTitleBar turns it into title bar visibility.
     */
    protected boolean titleBarHidden = false;
    /**
     * Set only from the exact string "true" in the "isSyncLoginStatus" extra; any other present
     * value clears it, and a missing extra leaves it unchanged.
     */
    protected boolean syncLoginStatus = false;

    /**
     * 标题
     */
    private String mTitle;
    /**
     * Holds the built URL after buildUrl, and is replaced by the finished page's URL in
     * onPageFinished.
     */
    protected String mUrl;
    /**
     * Document title read from the WebView when a page finishes, kept apart from mTitle, which the
     * title bar shows.
     */
    private String pageTitle = "";

    /**
     * Value of the "tab" extra, passed to the WebView in onSetupComplete.
     */
    private String tab;

    private String from;

    /**
     * Back area of the title bar; it uses the listener that also applies the close animation.
     */
    private LinearLayout leftLayout;

    /**
     * Shown only while the WebView has history to go back to, as checked in onPageFinished.
     */
    private TextView closeButton;

    /**
     * True only when the "isShowShare" extra equals "1", or after updateShareInfo gets a non-null
     * entity; it controls both the share icon's visibility and its image.
     */
    private boolean shareEnabled = false;

    /**
     * Built from the "shareInfo" JSON extra or handed in through updateShareInfo.
     */
    private ShareEntity shareEntity;

    /**
     * Parsed from the "style" extra in applyIntent or from a Bundle in restoreStyle;
     * updateTitleBar and isLightBackground read it, so it must be set before either runs.
     */
    private WebViewStyle style;

    /**
     * True when the "isCloseBackResource" extra is 1; it swaps the back icon for a close icon and
     * enables the exit transitions in finishWithAnimation.
     */
    public boolean closeBackResource;
    /**
     * Only 2 and 3 select a transition in finishWithAnimation; any other value applies none.
     */
    public int animType;
    /**
     * When true, onPageFinished injects scripts that remove certain page elements.
     */
    private boolean killAd = false;

    private boolean resumed;

    /**
     * Recoloured black only by title bar theme 1.
     */
    private View bottomLine;

    private String closeTargetScheme;
    /**
     * When false, handleBack finishes at once without asking the page.
     */
    private boolean backConfirmEnabled;
    /**
     * Name of a page function, or a "javascript:" URL, that evaluateJs calls so the page can
     * decide how back is handled.
     */
    private String backConfirmScript;

    /**
     * Wall-clock time of the latest loadData call, read through getStartTime.
     */
    private long startTime = 0;

    /**
     * 直接打开网页
     *
     * @param context 上下文
     * @param url     地址
     * @param title   网页标题
     */
    public static void openUrl(Context context, String url, String title) {
        // Passes empty tab and tag, which openPageWithOptions leaves out of the extras.
        openPage(context, url, title, "", "");
    }

    /**
     * 打开url
     *
     * @param context 上下文
     * @param url     地址
     * @param title   标题
     * @param tab     页面来源tab
     * @param tag     频道来源tag
     */
    public static void openPage(Context context, String url, String title, String tab,
                                String tag) {
        // Share and ad removal stay off on this path.
        openPageWithOptions(context, url, title, false, false, tab, tag);

    }

    /**
     * Builds the extras that processIntent and applyIntent read back, then launches them through
     * the scheme instead of an explicit component.
     */
    public static void openPageWithOptions(Context context, String url, String title,
                                           boolean showShare, boolean killAd, String tab, String tag) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        // Stored as the string "1" or "0" because processIntent compares it as a string, not a
        // boolean.
        intent.putExtra("isShowShare", showShare ? "1" : "0");
        intent.putExtra("tag_kill_ad", killAd);
        if (!TextUtils.isEmpty(tab)) {
            intent.putExtra("page_pretab", tab);
        }
        if (!TextUtils.isEmpty(tag)) {
            intent.putExtra("page_pretag", tag);
        }

        // Only the extras are copied; the empty Intent is never started itself.
        new SchemeBuilder("bddrama://webview").putExtras(intent.getExtras()).launch(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "webview" page name goes into both the access log in onResume and the show event in
        // loadData.
        pageName = "webview";
        useSessionLog = true;

        // If the layout cannot be inflated the activity finishes instead of running on without
        // views.
        try {
            setContentView(R.layout.activity_webview);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras before
        // applyIntent and loadData reload the page in place.
        setIntent(intent);
        applyIntent(intent);
        loadData();
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        // Every view lookup here must happen before onInitViews and loadData, which use them
        // without null checks.
        rootLayout = (RelativeLayout) findViewById(R.id.root);

        titleBarLeftIcon = (ImageView) findViewById(R.id.titlebar_imgleft);
        titleText = (TextView) findViewById(R.id.titlebar_title);
        webView = (WebViewWithState) findViewById(R.id.webview);
        titleBar = findViewById(R.id.titlebar);
        titleBarRightIcon = (ImageView) findViewById(R.id.titlebar_imgright);
        nightModeCover = findViewById(R.id.night_mode_cover);
        closeButton = (TextView) findViewById(R.id.titlebar_close);
        leftLayout = (LinearLayout) findViewById(R.id.titlebar_left_layout);
        gameNavigator = (WebViewGameNavigator) findViewById(R.id.game_navigator);
        bottomLine = findViewById(R.id.bottom_line_id);
    }

    @Override
    protected void processIntent(Intent intent) {
        super.processIntent(intent);

        // These logging fields may be overwritten right after by the "tab" and "tag" extras inside
        // applyIntent.
        prePage = intent.getStringExtra("page_pretab");
        preSubPage = intent.getStringExtra("page_pretag");
        from = intent.getStringExtra("from");
        tab = intent.getStringExtra("tab");
        // The extra is an int here, unlike most of the flags, which are read as strings.
        closeBackResource = intent.getIntExtra("isCloseBackResource", 0) == 1;
        animType = intent.getIntExtra("anim_type", 0);
        closeTargetScheme = intent.getStringExtra("close_target_scheme");

        // Runs after the logging fields are set, so its "tab"/"tag" checks win over
        // "page_pretab"/"page_pretag".
        applyIntent(intent);

        shareEnabled = TextUtils.equals(intent.getStringExtra("isShowShare"), "1");

        // The share JSON is parsed only when sharing is switched on, so "shareInfo" without
        // "isShowShare"="1" is ignored.
        if (shareEnabled) {
            String shareInfoText = intent.getStringExtra("shareInfo");

            // share data
            if (!TextUtils.isEmpty(shareInfoText)) {
                try {
                    // Missing top-level keys default to empty strings, and "type" defaults to 0
                    // before being turned into a string, e.g. {"type":2} gives "2".
                    JSONObject jsonObject = new JSONObject(shareInfoText);
                    ShareEntity entity = new ShareEntity();
                    entity.imgDownUrl = jsonObject.optString("icon", "");
                    entity.mLinkUrl = jsonObject.optString("link", "");
                    entity.title = jsonObject.optString("title", "");
                    entity.mSummary = jsonObject.optString("content", "");
                    entity.type = "" + jsonObject.optInt("type", 0);
                    // Each channel block is optional; a missing block leaves that channel's info
                    // unset, and each block's "type" defaults to "0".
                    JSONObject wxObject = jsonObject.optJSONObject("weixin_friend");
                    if (wxObject != null) {
                        entity.weiXinShareInfo = new ShareEntity.ChannelShareInfo();
                        entity.weiXinShareInfo.title = wxObject.optString("title");
                        entity.weiXinShareInfo.content = wxObject.optString("content");
                        entity.weiXinShareInfo.linkUrl = wxObject.optString("link");
                        entity.weiXinShareInfo.icon = wxObject.optString("icon");
                        entity.weiXinShareInfo.targetUrl = wxObject.optString("type", "0");
                    }
                    JSONObject wxGroupObject = jsonObject.optJSONObject("weixin");
                    if (wxGroupObject != null) {
                        entity.timeLineShareInfo = new ShareEntity.ChannelShareInfo();
                        entity.timeLineShareInfo.title = wxGroupObject.optString("title");
                        entity.timeLineShareInfo.content = wxGroupObject.optString("content");
                        entity.timeLineShareInfo.linkUrl = wxGroupObject.optString("link");
                        entity.timeLineShareInfo.icon = wxGroupObject.optString("icon");
                        entity.timeLineShareInfo.targetUrl = wxGroupObject.optString("type", "0");
                    }
                    JSONObject qqFriendObject = jsonObject.optJSONObject("qq_friend");
                    if (qqFriendObject != null) {
                        entity.qqShareInfo = new ShareEntity.ChannelShareInfo();
                        entity.qqShareInfo.title = qqFriendObject.optString("title");
                        entity.qqShareInfo.content = qqFriendObject.optString("content");
                        entity.qqShareInfo.linkUrl = qqFriendObject.optString("link");
                        entity.qqShareInfo.icon = qqFriendObject.optString("icon");
                        entity.qqShareInfo.targetUrl = qqFriendObject.optString("type", "0");
                    }
                    JSONObject qZoneObject = jsonObject.optJSONObject("qq_zone");
                    if (qZoneObject != null) {
                        entity.qZoneShareInfo = new ShareEntity.ChannelShareInfo();
                        entity.qZoneShareInfo.title = qZoneObject.optString("title");
                        entity.qZoneShareInfo.content = qZoneObject.optString("content");
                        entity.qZoneShareInfo.linkUrl = qZoneObject.optString("link");
                        entity.qZoneShareInfo.icon = qZoneObject.optString("icon");
                        entity.qZoneShareInfo.targetUrl = qZoneObject.optString("type", "0");
                    }
                    JSONObject weiboObject = jsonObject.optJSONObject("weibo");
                    if (weiboObject != null) {
                        entity.weiBoShareInfo = new ShareEntity.ChannelShareInfo();
                        entity.weiBoShareInfo.title = weiboObject.optString("title");
                        entity.weiBoShareInfo.content = weiboObject.optString("content");
                        entity.weiBoShareInfo.linkUrl = weiboObject.optString("link");
                        entity.weiBoShareInfo.icon = weiboObject.optString("icon");
                        entity.weiBoShareInfo.targetUrl = weiboObject.optString("type", "0");
                    }
                    String command = jsonObject.optString("command");
                    if (!TextUtils.isEmpty(command)) {
                        entity.setmBaiduCodeShareInfo(command);
                    }
                    // A missing "token_type" gives 0.
                    entity.tokenType = jsonObject.optInt("token_type");
                    shareEntity = entity;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

        titleBarLeftIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Unlike the back area below, this icon never applies the close animation.
                if (!webView.goBackInHistory()) {
                    handleBack();
                }
            }
        });
        // Shared by the title bar back area and the game navigator's back button; when there is no
        // web history, it runs handleBack and then the exit transition.
        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!webView.goBackInHistory()) {
                    handleBack();
                    finishWithAnimation();
                }
            }
        };
        // Skips web history and goes straight to the back confirmation flow.
        View.OnClickListener closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        };
        leftLayout.setOnClickListener(backClickListener);
        closeButton.setOnClickListener(closeClickListener);

        webView.setWebViewClientCallBack(this);
        gameNavigator.setBackOnClickListener(backClickListener);
        gameNavigator.setCloseOnClickListener(closeClickListener);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(final WebView webView, String url) {
        // INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not
        // shift between pages.
        if (closeButton != null && webView != null) {
            if (webView.canGoBack()) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.INVISIBLE);
            }
        }

        // Each script defines _remove and registers it for DOM changes, so the element is taken
        // out again whenever the page rebuilds it; the first targets id "j_sport", the second the
        // first element with class "o-page-ad2".
        if (killAd && webView != null) {
            webView.loadUrl("javascript: function _remove(){ var obj = document.getElementById('j_sport'); "
                    + "if(obj){obj.parentNode.removeChild(obj)}; "
                    + "} document.addEventListener('DOMSubtreeModified', _remove, false);");
            webView.loadUrl("javascript: function _remove(){ var obj = document.getElementsByClassName"
                    + "('o-page-ad2')[0]; "
                    + "if(obj){obj.parentNode.removeChild(obj)}; "
                    + "} document.addEventListener('DOMSubtreeModified', _remove, false);");
        }
        // After a redirect mUrl holds the page actually shown rather than the one requested.
        mUrl = url;
        if (webView != null) {
            pageTitle = webView.getTitle();

        }
    }

    @Override
    public void onReceivedTitle(WebView webview, String title) {
        // mTitle is only updated while the title view exists.
        if (titleText != null) {
            mTitle = title;
            titleText.setText(mTitle);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errCode, String description,
                                String failingUrl) {
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();

        // This icon is set again by applyTitleBarTheme inside the loadData call below.
        if (closeBackResource) {
            titleBarLeftIcon.setImageResource(R.drawable.publish_close_press);
        }

        // Top progress on and centre loading off are set before the first load so they apply to
        // it.
        webView.setTopLoadingEnable(true);
        webView.setCenterLoadingEnable(false);
        loadData();
        webView.setTab(tab);

        if (shareEnabled) {
            titleBarRightIcon.setVisibility(View.VISIBLE);
        } else {
            titleBarRightIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // The WebView sees the result first, before the base class.
        webView.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The WebView gets the first chance at every key, for example to go back in its own
        // history.
        if (webView.onKeyDown(keyCode, event)) {
            return true;
        }

        // Only the first back event is handled, so a held key does not run handleBack many times.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBack();
            finishWithAnimation();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        // Logged on every resume, not just the first, so returning to the page counts again.
        AccessLogger.logAccess(mContext, pageName, subPage, prePage, preSubPage);
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        // Called on every destroy, whether or not syncLoginStatus was set.
        SapiAuth.loginFromWeb();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false leaves every URL to the WebView itself.
        return false;
    }

    @Override
    public int getBackgroundColorRes() {
        return R.color.black;
    }

    @Override
    public boolean isLightBackground() {
        // Theme 1 counts as light; any other title bar colour value does not.
        return style.titleBarColor == 1;
    }

    private void applyIntent(Intent intent) {
        // The style comes first so the "isHideTitleBar" extra below can override its title bar
        // setting.
        style = WebViewStyle.fromJson(intent.getStringExtra("style"));
        titleBarHidden = !style.showTitleBar;

        // data
        mUrl = intent.getStringExtra("url");
        // "url_key" is a fallback used only when "url" is missing or empty.
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = intent.getStringExtra("url_key");
        }
        // finish only schedules the close, so the rest of this method still runs with an empty
        // URL, and buildUrl returns early.
        if (TextUtils.isEmpty(mUrl)) {
            showMessage(R.string.param_error);
            finish();
        }
        buildUrl(intent);

        mTitle = intent.getStringExtra("title");

        killAd = intent.getBooleanExtra("tag_kill_ad", false);

        if (intent.hasExtra("tab")) {
            prePage = intent.getStringExtra("tab");
        }

        if (intent.hasExtra("tag")) {
            preSubPage = intent.getStringExtra("tag");
        }

        if (intent.hasExtra("source")) {
            pageSource = intent.getStringExtra("source");
        }

        // swipeBack，是否允许滑动返回
        int swipeBack = 1;
        try {
            swipeBack = Integer.parseInt(intent.getStringExtra("swipeBack"));
        } catch (Exception e) {

        }
        setSwipeEnable(swipeBack > 0);

        // titlebar
        if (intent.hasExtra("isHideTitleBar")) {
            if ("true".equals(intent.getStringExtra("isHideTitleBar"))) {
                titleBarHidden = true;
            } else {
                titleBarHidden = false;
            }
        }
        if (intent.hasExtra("isSyncLoginStatus")) {
            if ("true".equals(intent.getStringExtra("isSyncLoginStatus"))) {
                syncLoginStatus = true;
            } else {
                syncLoginStatus = false;
            }
        }
    }

    /**
     * Appends optional location and user parameters to mUrl, picking "?" or "&" by whether the URL
     * already has a query.
     */
    private void buildUrl(Intent intent) {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder(mUrl);

        if (intent.getStringExtra("userlat") != null) {
            stringBuilder.append(stringBuilder.indexOf("?") < 0 ? "?" : "&");
            stringBuilder.append("userlat=");
            stringBuilder.append(intent.getStringExtra("userlat"));
        }
        if (intent.getStringExtra("userlng") != null) {
            stringBuilder.append(stringBuilder.indexOf("?") < 0 ? "?" : "&");
            stringBuilder.append("userlng=");
            stringBuilder.append(intent.getStringExtra("userlng"));
        }
        String userParam = intent.getStringExtra("userParameter");
        if (userParam != null) {
            if (stringBuilder.toString()
                    .contains("?") && userParam.startsWith("?")) {
                StringBuilder tmpBuilder = new StringBuilder(userParam);
                if (stringBuilder.lastIndexOf("?") == stringBuilder.length() - 1) {
                    tmpBuilder.deleteCharAt(0);
                } else {
                    tmpBuilder.replace(0, 1, "&");
                }
                userParam = tmpBuilder.toString();
            }
            stringBuilder.append(userParam);
        }

        mUrl = stringBuilder.toString();
    }

    /**
     * Needs the views from onInitData and the style from applyIntent.
     */
    private void loadData() {
        // Recorded before the load starts so getStartTime measures from the request.
        startTime = System.currentTimeMillis();
        webView.setDataSource(mUrl);

        // Shows the intent title until onReceivedTitle replaces it with the page's own title.
        titleText.setText(mTitle);
        updateTitleBar();

        AppLog.sendH5Show(mContext, pageName, subPage, pageSource, prePage, preSubPage, mUrl);
    }

    /**
     * Reapplies every style-driven part of the screen, so it is called again whenever the style or
     * share state changes.
     */
    private void updateTitleBar() {
        applyStatusBarTint();
        applyTitleBarTheme(style.titleBarColor);

        if (titleBarHidden) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }

        if (style.fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Game mode replaces the usual exit path with a floating navigator whose position depends
        // on the orientation value.
        if (style.gameMode) {
            gameNavigator.setVisibility(View.VISIBLE);
            if (style.mOrientation == 1) {
                gameNavigator.setRotation(90);
                // Only width and height are copied from the current params, so rules set for the
                // other orientation are dropped and do not pile up.
                RelativeLayout.LayoutParams params = new RelativeLayout
                        .LayoutParams(gameNavigator.getLayoutParams());
                // -1 is RelativeLayout.TRUE, which turns the alignment rule on.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                // For orientation 1 the navigator turns 90 degrees and sits bottom-right, with a
                // -12dp right margin and a 34dp bottom margin; any other orientation keeps it
                // upright at top-right, 12dp down and 10dp in.
                params.setMargins(0, 0, UnitUtils.dip2px(this, -12),
                        UnitUtils.dip2px(this, 34));
                gameNavigator.setLayoutParams(params);
            } else {
                gameNavigator.setRotation(0);
                RelativeLayout.LayoutParams params = new RelativeLayout
                        .LayoutParams(gameNavigator.getLayoutParams());
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                params.setMargins(0, UnitUtils.dip2px(this, 12),
                        UnitUtils.dip2px(this, 10), 0);
                gameNavigator.setLayoutParams(params);
            }
        } else {
            gameNavigator.setVisibility(View.GONE);
        }
    }

    /**
     * Theme 1 uses different back and share drawables and also colours the bottom line; 0 and any
     * other value share one look.
     */
    private void applyTitleBarTheme(int theme) {
        switch (theme) {
            case 0:
                rootLayout.setBackgroundColor(Color.BLACK);
                titleBar.setBackgroundColor(Color.BLACK);
                titleText.setTextColor(Color.WHITE);
                if (closeBackResource) {
                    titleBarLeftIcon.setImageResource(R.drawable.publish_close_white_press);
                } else {
                    titleBarLeftIcon.setImageResource(R.drawable.topbar_back_white_press);
                }
                if (shareEnabled) {
                    titleBarRightIcon.setImageResource(R.drawable.user_share_white);
                }
                break;
            case 1:
                rootLayout.setBackgroundColor(Color.BLACK);
                titleBar.setBackgroundColor(Color.BLACK);
                titleText.setTextColor(Color.WHITE);
                if (closeBackResource) {
                    titleBarLeftIcon.setImageResource(R.drawable.publish_close_white);
                } else {
                    titleBarLeftIcon.setImageResource(R.drawable.back_white_press);
                }
                if (shareEnabled) {
                    titleBarRightIcon.setImageResource(R.drawable.user_share_press);
                }
                bottomLine.setBackgroundColor(Color.BLACK);
                break;
            default:
                rootLayout.setBackgroundColor(Color.BLACK);
                titleBar.setBackgroundColor(Color.BLACK);
                titleText.setTextColor(Color.WHITE);
                if (closeBackResource) {
                    titleBarLeftIcon.setImageResource(R.drawable.publish_close_white_press);
                } else {
                    titleBarLeftIcon.setImageResource(R.drawable.topbar_back_white_press);
                }
                if (shareEnabled) {
                    titleBarRightIcon.setImageResource(R.drawable.user_share_white);
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void updateShareInfo(ShareEntity shareInfo) {
        // Page script can call this after the activity is gone, so it stops there instead of
        // touching its views.
        if (isDestroyed()) {
            return;
        }

        // A null entity hides sharing but keeps the old shareEntity field.
        if (shareInfo == null) {
            shareEnabled = false;
            titleBarRightIcon.setVisibility(View.GONE);
        } else {
            shareEnabled = true;
            titleBarRightIcon.setVisibility(View.VISIBLE);

            this.shareEntity = shareInfo;
        }

        // Rerun because the share icon's image depends on shareEnabled.
        updateTitleBar();

    }

    /**
     * Replaces the style and discards any title bar override from the "isHideTitleBar" extra; a
     * non-numeric value in the bundle throws NumberFormatException to the caller.
     */
    public void restoreStyle(Bundle bundle) {
        style = WebViewStyle.fromBundle(bundle);

        titleBarHidden = !style.showTitleBar;

        updateTitleBar();
    }

    public void reloadWebView() {
        webView.getmWebview().reload();
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Only picks the exit transition for close-style pages with animType 2 or 3; it does not
     * finish the activity itself.
     */
    public void finishWithAnimation() {
        if (closeBackResource) {
            if (animType == 2) {
                ActivityTransitions.applyTransition(this, 2);
            } else if (animType == 3) {
                ActivityTransitions.applyTransition(this, 3);
            }
        }
    }

    public void setBackConfirmEnabled(boolean backConfirmEnabled) {
        this.backConfirmEnabled = backConfirmEnabled;
    }

    public void setBackConfirmScript(String backConfirmScript) {
        this.backConfirmScript = backConfirmScript;
    }

    /**
     * Calls the script as a function with one empty-string argument, e.g. "onBack" becomes
     * "javascript:onBack('')" and "javascript:f" becomes "javascript:f('')"; on a null WebView or
     * an empty script the callback is never called.
     */
    public void evaluateJs(WebView webView, String script, ValueCallback<String> callback) {
        if (null == webView) {
            return;
        }
        if (!TextUtils.isEmpty(script)) {
            if (!script.startsWith("javascript:")) {
                script = "javascript:" + script + "('')";
            } else {
                script = script + "('')";
            }
            webView.evaluateJavascript(script, callback);

        }
    }

    /**
     * With confirmation on and a script set, the page's answer decides the outcome asynchronously
     * through the callback; otherwise the activity finishes at once.
     */
    private void handleBack() {
        if (backConfirmEnabled) {
            if (!TextUtils.isEmpty(backConfirmScript)) {
                ValueCallback<String> callback = new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String result) {
                        handleResult(result);
                    }

                    public void handleResult(String result) {
                        try {
                            // Any reply that does not parse as a JSON object, or fails to convert,
                            // closes the page so back cannot get stuck.
                            JSONObject resultJSONObject = new JSONObject(result);
                            WebDialogConfig dialogConfig = WebDialogConfig.fromJson(resultJSONObject);
                            handleBackResult(dialogConfig);
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                };
                evaluateJs(webView.getmWebview(), backConfirmScript, callback);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Cases in order: no config or isBack true closes; isVisible explicitly false stays on the
     * page with no dialog; a missing isVisible or empty content closes; only visible with content
     * shows the dialog.
     */
    private void handleBackResult(WebDialogConfig dialogConfig) {
        if (dialogConfig == null) {
            finish();
            return;
        }

        /**
         * 直接处理返回
         */
        if (dialogConfig.isBack() != null && dialogConfig.isBack()) {

            finish();
            return;
        }

        if (dialogConfig.isVisible() != null && !dialogConfig.isVisible()) {
            return;
        }

        if (dialogConfig.isVisible() == null || !dialogConfig.isVisible()
                || TextUtils.isEmpty(dialogConfig.getContent())) {
            finish();
            return;
        }
        // Empty dialog texts fall back to string resources.
        String title = dialogConfig.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = getText(R.string.back_confirm_title).toString();
        }
        String content = dialogConfig.getContent();
        if (TextUtils.isEmpty(content)) {
            content = getText(R.string.back_confirm_content).toString();
        }
        String okText = dialogConfig.getOkText();
        if (TextUtils.isEmpty(okText)) {
            okText = getText(R.string.back_confirm).toString();
        }
        String cancelText = dialogConfig.getCancelText();
        if (TextUtils.isEmpty(cancelText)) {
            cancelText = getText(R.string.back_confirm_cancel).toString();
        }
        // The positive button is labelled with the cancel text and does nothing when tapped, while
        // the negative button is labelled with the confirm text and closes the page.
        ShareAlertDialog alertDialog = new ShareAlertDialog(this);
        alertDialog.buildView()
                .setTitle(title)
                .setMessage(content)
                .setMessageColor(getResources().getColor(R.color.color_white_50_a))
                .setPositiveButton(cancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .setNegativeButton(okText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Display options for the page; the defaults (title bar and status bar shown, not fullscreen
     * or game mode, orientation 0, colour 0) apply whenever parsing fails.
     */
    private static class WebViewStyle {
        boolean fullscreen = false;
        boolean showTitleBar = true;
        boolean gameMode = false;
        int mOrientation = 0;
        boolean showStatusBar = true;
        int titleBarColor = 0;

        /**
         * When parsing throws, for example on malformed text, a default style is returned instead
         * of an exception.
         */
        static WebViewStyle fromJson(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                WebViewStyle style = new WebViewStyle();
                // Flags count as true only above zero, so "titlebar":0 hides the bar and "game":2
                // still turns game mode on.
                style.showTitleBar = jsonObject.optInt("titlebar", 1) > 0;
                style.gameMode = jsonObject.optInt("game", 0) > 0;
                style.mOrientation = jsonObject.optInt("orientation", 0);
                style.fullscreen = jsonObject.optInt("fullscreen", 0) > 0;
                style.showStatusBar = jsonObject.optInt("statusbar", 1) > 0;
                style.titleBarColor = jsonObject.optInt("titlebarcolor", 0);
                return style;
            } catch (Exception e) {

            }
            return new WebViewStyle();
        }

        /**
         * Reads the same keys as fromJson but as strings, e.g. "titlebar"="0" hides the bar; it
         * does not catch parse errors.
         */
        static WebViewStyle fromBundle(Bundle bundle) throws NumberFormatException {
            WebViewStyle style = new WebViewStyle();
            style.showTitleBar = Integer.parseInt(bundle.getString("titlebar", "1")) > 0;
            style.gameMode = Integer.parseInt(bundle.getString("game", "0")) > 0;
            style.mOrientation = Integer.parseInt(bundle.getString("orientation", "0"));
            style.fullscreen = Integer.parseInt(bundle.getString("fullscreen", "0")) > 0;
            style.showStatusBar = Integer.parseInt(bundle.getString("statusbar", "1")) > 0;
            style.titleBarColor = Integer.parseInt(bundle.getString("titlebarcolor", "0"));
            return style;
        }
    }
}
