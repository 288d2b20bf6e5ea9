/*
 * Process-wide holder of the current user's profile and login state, created lazily under a lock.
 * The constructor restores a saved avatar, then refreshInfo reads uid and nickname from SapiAuth
 * and, when online, fetches the avatar, phone and email asynchronously. login and logout update
 * the cached LoginStatus, notify the registered LoginStatusListener objects and send the
 * action_refresh_login broadcast. logout also clears personal fields, the cookie value and the
 * shared login keys. isLogin re-checks SapiAuth on every call.
 */
package com.baidu.drama.app.login;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.hao123.framework.data.BaseData;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.swan.apps.account.LoginStatusListener;
import com.baidu.swan.apps.storage.prefs.SwanAppSharedPrefs;
import com.baidu.xray.agent.XraySDK;
import com.pridatec.emoji.EmojiManager;

import common.event.CommonEvent;
import common.task.PrefCache;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserEntity extends BaseData {
    private static final long serialVersionUID = -7255486381224629144L;
    /**
     * Zero-length array used only as the monitor for get().
     */
    private static final byte[] mLock = new byte[0];
    private static UserEntity mInstance = null;
    /**
     * Plain ArrayList; listeners are appended and iterated here but never removed.
     */
    private List<LoginStatusListener> mListeners;

    public String uid;
    public String nick;
    public String icon;
    public String email;
    public String uk;
    public String telephone;

    /**
     * internal login status
     */
    private enum LoginStatus {
        UNKNOWN,
        LOGIN,
        NO_LOGIN
    }

    /**
     * Starts as UNKNOWN in each process; the first isLogin, login or logout call replaces it.
     */
    public static LoginStatus loginStatus = LoginStatus.UNKNOWN;

    /**
     * Lazy creation under mLock, so concurrent first calls share one instance; the constructor
     * runs inside the lock and may start a network request.
     */
    public static final UserEntity get() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new UserEntity();
            }

            return mInstance;
        }
    }

    private UserEntity() {
        // This local named icon holds the saved login flag, not an avatar; the saved avatar is
        // restored only when the flag is the string true.
        String icon = PrefCache.getInstance().getString("user_login", "false");
        if ("true".equals(icon)) {
            this.icon = PrefCache.getInstance().getString("user_login_icon", "");
        }
        mListeners = new ArrayList<LoginStatusListener>();
        refreshInfo();
    }

    public void refreshInfo() {
        uid = SapiAuth.getUid();
        nick = SapiAuth.getDisplayName();
        // When offline, only uid and nick are refreshed; avatar, phone and email keep their
        // previous values.
        if (!NetworkUtils.isNetworkAvailable(Application.getInstance())) {
            return;
        }
        SapiAuth.fetchUserInfo(new SapiAuth.UserInfoCallback() {
            @Override
            public void onSuccess(String icon, String telephone, String email) {
                // The fields are overwritten, with empty strings when logged out; then the token
                // is copied into the cookie value and a synchronous refresh broadcast is sent.
                UserEntity.this.icon = icon;
                UserEntity.this.telephone = telephone;
                UserEntity.this.email = email;

                common.cookie.CookieUtils.setCookieValue(SapiAuth.getBduss());

                Application.getInstance().sendLocalBroadcastSync(new Intent("action_refresh_login"));

                // Any exception from XraySDK.setUserId is swallowed so the callback still
                // completes.
                try {
                    XraySDK.setUserId(uid);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * update internal login status
     */
    public void updateInternalLoginStatus(boolean login) {
        if (login) {
            loginStatus = LoginStatus.LOGIN;
        } else {
            loginStatus = LoginStatus.NO_LOGIN;
        }
    }

    public void registerLoginStatusListener(LoginStatusListener listener) {
        if (listener == null) {
            return;
        }
        mListeners.add(listener);
    }

    /**
     * Calls each registered listener in insertion order.
     */
    private void notifyChanged(boolean isLogin) {
        for (LoginStatusListener listener : mListeners) {
            listener.onLoginStatusChanged(isLogin);
        }
    }

    /**
     * Empties the login keys in the SwanApp shared prefs so readers of those keys stop seeing the
     * old account.
     */
    private void notifySwan() {
        // 清空共享缓存中的登录信息
        SwanAppSharedPrefs.getInstance().putString("bd_box_display_name", "");
        SwanAppSharedPrefs.getInstance().putString("bd_box_uid", "");
        SwanAppSharedPrefs.getInstance().putString("bd_box_avatar_url", "");
        SwanAppSharedPrefs.getInstance().putString("bd_box_bduss", "");
        SwanAppSharedPrefs.getInstance().putString("bd_box_ptoken", "");
    }

    /**
     * Returns the cached login status; checks {@link #isLogin()} only while it is still unknown.
     */
    public boolean isLoginWithOutRefreshLoginInfo() {
        if (loginStatus == LoginStatus.UNKNOWN) {
            return isLogin();
        }
        return loginStatus == LoginStatus.LOGIN;
    }

    public boolean isLogin() {
        // Each call queries SapiAuth; when logged in with an empty cookie value, refreshInfo
        // restores the value through its callback.
        boolean isLogin = SapiAuth.isLogin();
        if (isLogin) {
            String cookie = common.cookie.CookieUtils.getCookieValue();
            if (TextUtils.isEmpty(cookie)) {
                refreshInfo();
            }
        }

        // The result always overwrites the cached status, which also corrects a stale LOGIN or
        // NO_LOGIN.
        updateInternalLoginStatus(isLogin);
        return isLogin;
    }

    /**
     * The status is forced to LOGIN without re-checking the session; refreshInfo's own broadcast
     * follows later, once user info arrives.
     */
    public void login() {
        refreshInfo();
        updateInternalLoginStatus(true);
        notifyChanged(true);
        Application.getInstance().sendLocalBroadcast(new Intent("action_refresh_login"));
    }

    public void logout() {
        logout(false);
    }

    /**
     * Forces NO_LOGIN, forgets the user key (the pages that compare a user with it would take the
     * last user's page for one's own) and clears the cookie. refreshInfo then re-reads uid and
     * nick after the account logout.
     */
    public void logout(boolean isPassClientLogout) {
        SapiAuth.logout(Application.getInstance(), true, isPassClientLogout);
        updateInternalLoginStatus(false);
        uk = null;
        icon = null;
        telephone = null;
        email = null;
        refreshInfo();
        // When online and logged out, refreshInfo's callback runs at once and copies getBduss()
        // into the cookie value; this later line leaves it empty.
        common.cookie.CookieUtils.setCookieValue("");
        notifySwan();
        notifyChanged(false);
        Application.getInstance().sendLocalBroadcast(new Intent("action_refresh_login"));
    }

    /**
     * Full logout, then recent emojis are cleared and event 10005 is posted;
     * LoginFlow.handleSessionFail adds the toast.
     */
    public void logoutWhenSessionFail() {
        get().logout();
        EmojiManager.clearRecentEmojis();
        EventBus.getDefault().post(new CommonEvent().setType(10005));
    }

    public String getCookie() {
        return SapiAuth.getBdussCookie();
    }

    /**
     * Unlike getCookie, returns an empty string rather than a cookie with an empty token when
     * there is no session token.
     */
    public String getCookieIfExist() {
        String bduss = SapiAuth.getBduss();
        if (!TextUtils.isEmpty(bduss)) {
            return SapiAuth.buildBdussCookie(bduss);
        }
        return "";
    }
}
