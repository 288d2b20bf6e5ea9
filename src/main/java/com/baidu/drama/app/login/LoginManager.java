package com.baidu.drama.app.login;

import android.app.Activity;

import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

/**
 * The login choices of the login pages and the end of their login: the callback of the page's
 * launcher hears whether it succeeded. Every choice signs in through the passport login.
 */
public class LoginManager {

    private static LoginCallback pendingCallback;

    public static void setPendingCallback(LoginCallback callback) {
        pendingCallback = callback;
    }

    public static void loginWithWechat(Activity activity, boolean hasShareModel) {
        startLogin(activity, hasShareModel, "wechat");
    }

    public static void loginWithQq(Activity activity, boolean hasShareModel) {
        startLogin(activity, hasShareModel, "qq");
    }

    public static void loginWithWeibo(Activity activity, boolean hasShareModel) {
        startLogin(activity, hasShareModel, "weibo");
    }

    public static void loginWithPassport(Activity activity, boolean hasShareModel, String loginType) {
        startLogin(activity, hasShareModel, loginType);
    }

    private static void startLogin(final Activity activity, final boolean hasShareModel,
                                   final String loginType) {
        WebLoginDTO dto = new WebLoginDTO();
        dto.extraParams.add(SapiWebView.EXTRA_SUPPORT_PHONE);
        PassportSDK.getInstance().startLogin(activity, new WebAuthListener() {
            @Override
            public void onSuccess(WebAuthResult result) {
                onLoginSuccess(activity, hasShareModel, loginType);
            }

            @Override
            public void onFailure(WebAuthResult result) {
                notifyLoginResult(false);
            }

            @Override
            public void beforeSuccess(SapiAccount account) {
            }
        }, dto);
    }

    /**
     * Finishes a login made on a login page: the app's login state, then the pending callback. A
     * page still open answers RESULT_OK.
     */
    public static void onLoginSuccess(Activity activity, boolean hasShareModel, String loginType) {
        LoginCallback callback = pendingCallback;
        pendingCallback = null;
        if (activity != null && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK);
        }
        LoginFlow.onLoginSuccess(activity == null ? null : activity.getApplicationContext(), callback);
    }

    public static void notifyLoginResult(boolean success) {
        LoginCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onSuccess();
        } else {
            callback.onCancel();
        }
    }

    /**
     * The user left the login page without a login.
     */
    public static void resetLoginState() {
        notifyLoginResult(false);
    }
}
