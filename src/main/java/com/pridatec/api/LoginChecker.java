package com.pridatec.api;

import com.baidu.drama.app.login.SapiAuth;

/**
 * The login state of the app's account, as the comment module needs it.
 */
public class LoginChecker {

    public static boolean isLogin() {
        return SapiAuth.isLogin();
    }

    /**
     * The logged-in account's display name.
     */
    public static String getDisplayName() {
        return SapiAuth.getDisplayName();
    }
}
