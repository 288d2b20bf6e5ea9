package com.baidu.drama.app.login.helper;

import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.login.LoginConfig;
import com.baidu.mv.drama.R;

import common.log.LogParams;

/**
 * Texts and click logs of the login pages.
 */
public class LoginHelper {

    /**
     * Shown above the login choices while not empty; the login page clears it when it closes.
     */
    public static String loginHint = "";

    public static String getLoginHint() {
        return loginHint;
    }

    /**
     * The page title a caller set in LoginConfig; empty keeps the layout's title.
     */
    public static String getLoginTitle() {
        return LoginConfig.title;
    }

    public static String getFailureTip() {
        return Application.get().getString(R.string.re_login_hint);
    }

    /**
     * Logs a display or click of the login page: value, whether a shared account was offered,
     * the login type (empty for none) and the source that asked for the login.
     */
    public static void logEvent(String type, String value, boolean hasShareModel, String loginType) {
        LogEventBuilder builder = LogEventBuilder.create(PageInfoProvider.Companion.create(
                "login", "", "", "", LoginConfig.loginTag));
        if (TextUtils.equals(type, "display")) {
            builder.asDisplay();
        } else {
            builder.asClick();
        }
        LogParams params = LogParams.create()
                .putField("is_share", hasShareModel ? 1 : 0);
        if (!TextUtils.isEmpty(loginType)) {
            params.putField("login_type", loginType);
        }
        builder.withValue(value).withExtra(params).send("1207");
    }
}
