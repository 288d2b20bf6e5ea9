/*
 * Writes a value from FH.gz into the WebView cookie store as a cookie scoped to the app's cookie
 * domain, and also passes it to CookieUtils.saveCookie. The second entry point does only the
 * CookieUtils step.
 */
package com.baidu.drama.app.webview;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.sofire.ac.FH;

import common.cookie.CookieUtils;

public class ZidCookieSync {
    /**
     * 将zid同步为baidu.com下的cookie，和业务cookie同步逻辑分开写
     */
    public static boolean syncZidCookie(Context context) {
        // Returns false when the context is null, the value is empty, or any step throws. It
        // returns true only after both the WebView cookie and CookieUtils are updated.
        String zid = FH.gz(context);
        if (context == null || TextUtils.isEmpty(zid)) {
            return false;
        }
        try {
            String cookie = buildZidCookie(zid);

            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            //同步设置baidu.com下的cookie
            cookieManager.setCookie(".baidu.com", cookie);
            CookieSyncManager.getInstance().sync();
            CookieUtils.saveCookie(zid);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Leaves the WebView cookie store untouched, and nothing here catches exceptions from
     * saveCookie.
     */
    public static boolean syncZidCookieIfPresent(Context context) {
        String zid = FH.gz(context);
        if (context == null || TextUtils.isEmpty(zid)) {
            return false;
        }
        CookieUtils.saveCookie(zid);
        return true;
    }

    private static String buildZidCookie(String zid) {
        return "BAIDUZID=" + zid + ";domain=.baidu.com;path=/";
    }
}
