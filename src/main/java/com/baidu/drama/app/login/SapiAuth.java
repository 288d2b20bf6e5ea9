/*
 * Wraps the passport account SDK: one-time setup, session reads, logout, and mirroring the session
 * token (BDUSS) into the WebView cookie store. initSapi and initSilentShare are each guarded by a
 * static flag, so repeat calls return at once. isLogin turns an IllegalStateException from the SDK
 * into false. The web login paths feed back into LoginFlow.onLoginSuccess or UserEntity.login, and
 * fetchUserInfo caches the avatar, secure mobile and secure email in static fields.
 */
package com.baidu.drama.app.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.drama.app.privacy.PrivacyHelper;
import com.baidu.drama.app.webview.ZidCookieSync;
import com.baidu.hao123.framework.utils.PreferenceUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.callback.Web2NativeLoginCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.Web2NativeLoginResult;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;
import com.baidu.sapi2.utils.enums.LoginShareStrategy;
import com.baidu.sapi2.utils.enums.Switch;

import common.event.CommonEvent;

import org.greenrobot.eventbus.EventBus;

public class SapiAuth {
    /**
     * Per-process guards for initSapi and initSilentShare; nothing here resets them, so each setup
     * runs at most once after it completes.
     */
    private static boolean sapiInited = false;
    private static boolean silentShareRegistered = false;
    /**
     * Last values from fetchUserInfo; they are set to empty strings when it runs while logged out.
     */
    private static String portraitUrl = "";
    private static String secureMobile = "";
    private static String secureEmail = "";

    public static void initSilentShare(Context context) {
        if (silentShareRegistered) {
            return;
        }
        // The application context is kept because the listener is held statically by the SDK and
        // outlives the caller.
        final Context realContext = context.getApplicationContext();

        SapiAccountManager.registerSilentShareListener(new SapiAccountManager.SilentShareListener() {
            @Override
            public void onSilentShare() {
                // Notifies other components by broadcast and unregisters so the share is handled
                // once, then runs the normal post-login steps with no direct callback.
                realContext.sendBroadcast(new Intent("com.baidu.intent.action.SILENT_SHARE"));
                SapiAccountManager.unregisterSilentShareListener();
                LoginFlow.onLoginSuccess(realContext, null);
            }
        });

        silentShareRegistered = true;
    }

    public static void initSapi(final Context context) {
        if (sapiInited) {
            return;
        }
        final Context realContext = context.getApplicationContext();

        PreferenceUtils.getInt("PASS_DOMAIN", 0);
        Domain pDomain;
        pDomain = Domain.DOMAIN_ONLINE;

        // SDK configuration: product credentials, third-party SSO features, the privacy-agreement
        // state as read at this moment, silent share as the initial strategy, SMS login switches
        // and a bundled CSS skin.
        SapiConfiguration.Builder builder = new SapiConfiguration.Builder(realContext)
                .setProductLineInfo("YOUR_PASS_TPL",
                        "YOUR_PASS_APP_ID", "YOUR_PASS_APP_SIGN_KEY")
                .sofireSdkConfig("YOUR_SOFIRE_APP_KEY",
                        "YOUR_SOFIRE_SECRET_KEY", 0)
                .fastLoginSupport(FastLoginFeature.TX_WEIXIN_SSO, FastLoginFeature.TX_QQ_SSO,
                        FastLoginFeature.SINA_WEIBO_SSO)
                .setAgreeDangerousProtocol(PrivacyHelper.Companion.getInstance().isPrivacyAgreed())
                .wxAppID("YOUR_WX_APP_ID")
                .qqAppID("YOUR_QQ_APP_ID")
                .sinaAppID("YOUR_SINA_APP_ID")
                .setRuntimeEnvironment(pDomain)
                .initialShareStrategy(LoginShareStrategy.SILENT)
                .showRegLink(true)
                .smsLoginConfig(new SapiConfiguration.SmsLoginConfig(Switch.OFF,
                        Switch.ON, Switch.ON, Switch.OFF, Switch.OFF))
                .skin("file:///android_asset/sapi_theme/style.css")
                .chinaMobileOauthConfig("YOUR_CMCC_APP_ID", "YOUR_CMCC_APP_KEY")
                .chinaTelecomOauthConfig("YOUR_CTCC_APP_ID", "YOUR_CTCC_APP_SECRET")
                .debug(true);

        // A received share re-enters initSapi, which returns at once after sapiInited is set.
        SapiAccountManager.registerReceiveShareListener(new SapiAccountManager.ReceiveShareListener() {
            @Override
            public void onReceiveShare() {
                initSapi(realContext);
            }
        });

        SapiAccountManager.getInstance().init(builder.build());
        ZidCookieSync.syncZidCookieIfPresent(context);

        // Dark mode is set on the built configuration after init, not through the builder.
        SapiAccountManager.getInstance().getConfignation().isDarkMode = true;

        // The flag is set last, so if any step above throws, a later call retries the whole setup.
        sapiInited = true;
    }

    /**
     * Turns the agreement flag on after init, for consent that arrives later than initSapi, which
     * read isPrivacyAgreed only once.
     */
    public static void enableDangerousProtocol() {
        SapiAccountManager.getInstance().getConfignation().setAgreeDangerousProtocol(true);
    }

    /**
     * Web cookies are cleared only when requested and the SDK then reports no login, so a
     * remaining account keeps its web session.
     */
    public static void logout(Context context, boolean clearWebSession, boolean isPassClientLogout) {
        SapiAccountManager.getInstance().logout();
        if (clearWebSession && !isLogin()) {
            SapiAuth.webLogout(context);
        }
    }

    public static boolean isLogin() {
        try {
            // Requires both the SDK login flag and a non-empty uid.
            return SapiAccountManager.getInstance().isLogin() && !TextUtils.isEmpty(SapiAuth.getUid());
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static String getBdussCookie() {
        return buildBdussCookie(getBduss());
    }

    /**
     * Example: token abc gives "BDUSS=abc" followed by the fixed domain and path=/; an empty token
     * gives "BDUSS=" with the same suffix, which webLogout writes over the old value.
     */
    public static String buildBdussCookie(String bduss) {
        StringBuilder builder = new StringBuilder();
        builder.append("BDUSS=")
                .append(bduss)
                .append(";domain=.baidu.com;path=/");
        return builder.toString();
    }

    /**
     * Session values are read by key from the SDK's current session.
     */
    public static String getBduss() {
        return getSession("bduss");
    }

    public static String getUid() {
        return getSession("uid");
    }

    public static String getDisplayName() {
        return getSession("displayname");
    }

    /**
     * When logged in, requests user info with the current session token; otherwise it clears the
     * cached fields and reports empty strings synchronously.
     */
    public static void fetchUserInfo(final UserInfoCallback callback) {
        if (isLogin()) {
            SapiAccount account = SapiAuth.getSession();
            SapiAccountManager.getInstance().getAccountService().getUserInfo(new GetUserInfoCallback() {
                @Override
                public void onBdussExpired(GetUserInfoResult getUserInfoResult) {
                    // An expired token and a failure both reach onError, and the cached fields
                    // keep their old values.
                    callback.onError();
                }

                @Override
                public void onSuccess(GetUserInfoResult getUserInfoResult) {
                    // A result without a portrait leaves the cache untouched and calls neither
                    // callback method.
                    if (getUserInfoResult != null && !TextUtils.isEmpty(getUserInfoResult.portrait)) {
                        // The timestamp forces a new image URL on each fetch: portrait p fetched
                        // at time t ms becomes p?cdnversion=t.
                        portraitUrl = getUserInfoResult.portrait +
                                "?cdnversion=" + String.valueOf(System.currentTimeMillis());
                        secureMobile = getUserInfoResult.secureMobile;
                        secureEmail = getUserInfoResult.secureEmail;
                        callback.onSuccess(portraitUrl, secureMobile, secureEmail);
                    }
                }

                @Override
                public void onFailure(GetUserInfoResult getUserInfoResult) {
                    callback.onError();
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            }, account.bduss);
        } else {
            portraitUrl = "";
            secureMobile = "";
            secureEmail = "";
            callback.onSuccess(portraitUrl, secureMobile, secureEmail);
        }
    }

    public static String getSession(String key) {
        return SapiAccountManager.getInstance().getSession(key);
    }

    public static SapiAccount getSession() {
        return SapiAccountManager.getInstance().getSession();
    }

    /**
     * Returns false without touching cookies when the context or token is missing; otherwise
     * stores the token as the app cookie value, then writes the BDUSS cookie into WebView and
     * syncs.
     */
    public static boolean webLogin(Context context, String bduss) {
        if (context == null || TextUtils.isEmpty(bduss)) {
            return false;
        }

        // 更新cookie
        common.cookie.CookieUtils.setCookieValue(bduss);
        try {
            String cookie = buildBdussCookie(bduss);
            // createInstance must come before CookieSyncManager.getInstance(), which throws
            // without it; any Throwable from these WebView cookie calls becomes false.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(".baidu.com", cookie);
            CookieSyncManager.getInstance().sync();
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

    public static boolean webLogout(Context context) {
        if (context == null) {
            return false;
        }

        // The app-side cookie value is cleared even if the WebView steps below fail.
        common.cookie.CookieUtils.setCookieValue("");
        try {
            String cookie = buildBdussCookie("");
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(".baidu.com", cookie);
            // The empty BDUSS is written first, then every WebView cookie is removed, so nothing
            // from the previous session remains.
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

    /**
     * Receives the avatar URL, secure mobile and secure email, or an error with no data.
     */
    public interface UserInfoCallback {

        public void onSuccess(String icon, String mobile, String mail);

        public void onError();
    }

    /**
     * Turns a login made inside a web page into an SDK session, then posts event 10007 with source
     * webview when the state went from logged out to logged in, or 10005 when it went the other
     * way.
     */
    public static void loginFromWeb() {
        // Captured before the asynchronous call so that onSuccess can compare the state before and
        // after.
        final boolean previousLogin = UserEntity.get().isLogin();

        SapiAccountManager.getInstance().getAccountService().web2NativeLogin(new Web2NativeLoginCallback() {
            /**
             * on start
             */
            @Override
            public void onStart() {

            }

            /**
             * on success
             *
             * @param web2NativeLoginResult login result
             */
            @Override
            public void onSuccess(Web2NativeLoginResult web2NativeLoginResult) {
                // login forces the cached status to LOGIN, but isLogin re-reads the SDK, so the
                // comparison below reflects the real session.
                UserEntity.get().login();

                boolean login = UserEntity.get().isLogin();
                CommonEvent event = new CommonEvent();
                if (!previousLogin && login) { // login status changed from no login to login
                    EventBus.getDefault().post(event.setType(10007).setSource("webview"));
                } else if (previousLogin && !login) {
                    EventBus.getDefault().post(event.setType(10005));
                }
            }

            /**
             * on failure
             *
             * @param web2NativeLoginResult login result
             */
            @Override
            public void onFailure(Web2NativeLoginResult web2NativeLoginResult) {

            }

            /**
             * on BDUSS expired
             *
             * @param web2NativeLoginResult login result
             */
            @Override
            public void onBdussExpired(Web2NativeLoginResult web2NativeLoginResult) {

            }

            /**
             * on BDUSS empty
             *
             * @param web2NativeLoginResult login result
             */
            @Override
            public void onBdussEmpty(Web2NativeLoginResult web2NativeLoginResult) {

            }

            /**
             * on finish
             */
            @Override
            public void onFinish() {

            }
        });
    }
}
