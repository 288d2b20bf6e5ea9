// Stand-in for the passport (sign-in) SDK's account manager. There is no passport server: the
// stand-in's login views (PassportSDK, SmsLoginView) sign in the account that the user names, and
// the manager answers from that session, kept in the app's preferences, until logout. No other
// app shares its accounts here.
package com.baidu.sapi2;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.util.AppContext;
import com.baidu.sapi2.share.ShareStorage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class SapiAccountManager {
    private static final String PREFS = "sapi_account_session";
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private static SilentShareListener silentShareListener;
    private static ReceiveShareListener receiveShareListener;

    private SapiConfiguration configuration;
    private final SapiAccountService accountService = new SapiAccountService(this);
    private SapiAccount session;
    private boolean sessionLoaded;

    private SapiAccountManager() {
    }

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    /** Listens for an account another app shares silently; none does here. */
    public interface SilentShareListener {
        void onSilentShare();
    }

    /** Listens for an account another app shares; none does here. */
    public interface ReceiveShareListener {
        void onReceiveShare();
    }

    public static void registerSilentShareListener(SilentShareListener listener) {
        silentShareListener = listener;
    }

    public static void unregisterSilentShareListener() {
        silentShareListener = null;
    }

    public static void registerReceiveShareListener(ReceiveShareListener listener) {
        receiveShareListener = listener;
    }

    public synchronized void init(SapiConfiguration config) {
        configuration = config;
    }

    public synchronized SapiConfiguration getConfignation() {
        return configuration;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    /** The accounts other apps share: none. */
    public List<ShareStorage.StorageModel> getV2ShareModelList() {
        return new ArrayList<>();
    }

    public synchronized boolean isLogin() {
        return loadSession() != null;
    }

    /** The signed-in account, or null. */
    public synchronized SapiAccount getSession() {
        return loadSession();
    }

    /** One value of the session ("uid", "displayname", "bduss", "ptoken", "stoken"), or null. */
    public synchronized String getSession(String key) {
        SapiAccount account = loadSession();
        if (account == null || key == null) {
            return null;
        }
        switch (key) {
            case "uid":
                return account.uid;
            case "displayname":
                return account.displayname;
            case "bduss":
                return account.bduss;
            case "ptoken":
                return account.ptoken;
            case "stoken":
                return account.stoken;
            default:
                return null;
        }
    }

    public synchronized void logout() {
        session = null;
        sessionLoaded = true;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    /**
     * The stand-in's sign-in, used by its login views: signs in the account that the name (a phone
     * number, a user name) names. The uid and the BDUSS, by which the API server knows the account,
     * stay the same for the same name; the other tokens are new each time.
     */
    public synchronized SapiAccount signIn(String name) {
        SapiAccount account = new SapiAccount();
        long id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        account.uid = Long.toString((id & Long.MAX_VALUE) % 10_000_000_000L);
        account.displayname = name;
        account.bduss = UUID.nameUUIDFromBytes(("BDUSS:" + name).getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "");
        account.ptoken = newToken();
        account.stoken = newToken();
        session = account;
        sessionLoaded = true;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString("uid", account.uid).putString("displayname", account.displayname)
                    .putString("bduss", account.bduss).putString("ptoken", account.ptoken)
                    .putString("stoken", account.stoken).apply();
        }
        return account;
    }

    private SapiAccount loadSession() {
        if (!sessionLoaded) {
            SharedPreferences prefs = prefs();
            if (prefs == null) {
                return null;
            }
            sessionLoaded = true;
            if (prefs.getString("bduss", null) != null) {
                SapiAccount account = new SapiAccount();
                account.uid = prefs.getString("uid", null);
                account.displayname = prefs.getString("displayname", null);
                account.bduss = prefs.getString("bduss", null);
                account.ptoken = prefs.getString("ptoken", null);
                account.stoken = prefs.getString("stoken", null);
                session = account;
            }
        }
        return session;
    }

    Context context() {
        return configuration != null ? configuration.context : AppContext.get();
    }

    private SharedPreferences prefs() {
        Context context = context();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }
}
