/*
 * Runs the passport web login and fans its outcome out. startLogin opens the SDK login page with
 * phone login enabled. A failure cancels the direct callback and the pending listeners, and a
 * success goes to onLoginSuccess, which SapiAuth's silent share also calls. That method mirrors
 * the token into web cookies, marks UserEntity logged in and notifies everyone. It then reports
 * the login and, once the report ends either way, posts event 10007 with LoginConfig.loginTag,
 * clears the tag and refetches remote config.
 */
package com.baidu.drama.app.login;

import android.content.Context;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigLoader;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

import common.event.CommonEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class LoginFlow {

    /**
     * Copy-on-write list, so notifyListeners iterates a snapshot and changes made during
     * notification don't disturb the loop.
     */
    private static List<LoginCallback> pendingListeners = new CopyOnWriteArrayList<>();

    /**
     * Not read: the login source sent with event 10007 is LoginConfig.loginTag, which is reset to
     * "" once the login report finishes.
     */
    public static String pendingLoginSource = "";

    public static void startLogin(final Context context, final LoginCallback callback) {
        // Without a context the SDK page is never opened, so neither the callback nor any listener
        // is called.
        if (context == null) {
            return;
        }
        PassportSDK instance = PassportSDK.getInstance();
        WebLoginDTO dto = new WebLoginDTO();
        dto.extraParams.add(SapiWebView.EXTRA_SUPPORT_PHONE);
        instance.startLogin(context, new WebAuthListener() {
            @Override
            public void onSuccess(WebAuthResult webAuthResult) {
                onLoginSuccess(context.getApplicationContext(), callback);
            }

            @Override
            public void onFailure(WebAuthResult webAuthResult) {
                if (callback != null) {
                    callback.onCancel();
                }

                notifyListeners(false);
            }

            @Override
            public void beforeSuccess(SapiAccount sapiAccount) {
            }
        }, dto);
    }

    /**
     * Calls onSuccess or onCancel on each non-null pending listener, with the same outcome the
     * direct callback received.
     */
    private static void notifyListeners(boolean success) {
        for (LoginCallback listener : pendingListeners) {
            if (listener == null) {
                continue;
            }
            if (success) {
                listener.onSuccess();
            } else {
                listener.onCancel();
            }
        }
    }

    static void onLoginSuccess(Context context, LoginCallback callback) {
        if (context == null) {
            return;
        }
        
        // Copies the session token into the WebView cookie store first; webLogin does nothing and
        // returns false when the token is empty.
        SapiAuth.webLogin(context, SapiAuth.getBduss());
        UserEntity.get().login();

        if (callback != null) {
            callback.onSuccess();
        }

        notifyListeners(true);

        // 上报登录状态
        // 无论是否上报成功，都执行登录成功逻辑
        LoginReport.report(new LoginReport.ReportCallback() {
            @Override
            public void onReported() {
                // The tag is read before it is cleared, so the event carries the source of this
                // login and the next login starts from an empty tag.
                EventBus.getDefault().post(new CommonEvent(10007, LoginConfig.loginTag));
                LoginConfig.loginTag = "";
                ConfigLoader.getInstance(Application.getInstance()).fetchRemoteConfig();
            }
        });
    }

    /**
     * Local logout, the emoji reset and event 10005 happen in UserEntity; this then shows a
     * 3-second toast asking to log in again.
     */
    public static void handleSessionFail() {
        UserEntity.get().logoutWhenSessionFail();
        ToastUtil.showResourceWithDuration(R.string.re_login_hint, 3000);
    }
}
