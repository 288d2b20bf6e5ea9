package common.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import common.network.NetworkEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookie jar of the app's HTTP clients. Cookies the servers set are kept in
 * {@link PersistentCookieStore}; the app's own identity cookies (device id, login ticket, zid and
 * those set by name) are kept in the preference file "app_cookies" and go with every request.
 */
public class CookieUtils implements CookieJar {
    private static final String PREF_NAME = "app_cookies";
    private static final String CUID = "BAIDUCUID";
    private static final String BDBOX_CUID = "BDBOXCUID";
    private static final String BDUSS = "BDUSS";
    private static final String ZID = "BAIDUZID";

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        Context context = NetworkEnv.appContext;
        if (context == null) {
            return;
        }
        PersistentCookieStore store = PersistentCookieStore.getInstance(context);
        for (Cookie cookie : cookies) {
            // Cookie.parse gives null for a malformed Set-Cookie line.
            if (cookie != null) {
                store.add(cookie);
            }
        }
    }

    /**
     * The stored server cookies that match url, then every non-empty app cookie, scoped to the
     * request's host. An app cookie replaces a server cookie of the same name.
     */
    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Context context = NetworkEnv.appContext;
        if (context == null) {
            return result;
        }
        Map<String, ?> appCookies = prefs(context).getAll();
        for (Cookie cookie : PersistentCookieStore.getInstance(context).get(url)) {
            if (!appCookies.containsKey(cookie.name())) {
                result.add(cookie);
            }
        }
        for (Map.Entry<String, ?> entry : appCookies.entrySet()) {
            String value = String.valueOf(entry.getValue());
            if (!TextUtils.isEmpty(value)) {
                result.add(new Cookie.Builder().name(entry.getKey()).value(value)
                        .hostOnlyDomain(url.host()).path("/").build());
            }
        }
        return result;
    }

    /**
     * Sets an app cookie sent with every request; an empty value stops sending it.
     */
    public void setCookie(String name, String value) {
        put(name, value);
    }

    public static void setCookieCuid(String cuid) {
        put(CUID, cuid);
    }

    public static void setBdboxCookieCuid(String cuid) {
        put(BDBOX_CUID, cuid);
    }

    /**
     * Stores the login ticket; "" on logout.
     */
    public static void setCookieValue(String bduss) {
        put(BDUSS, bduss);
    }

    public static String getCookieValue() {
        return get(BDUSS);
    }

    /**
     * Stores the zid, which is sent as a cookie as well.
     */
    public static void saveCookie(String zid) {
        put(ZID, zid);
    }

    public static String getZid() {
        return get(ZID);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static void put(String name, String value) {
        Context context = NetworkEnv.appContext;
        if (context == null || TextUtils.isEmpty(name)) {
            return;
        }
        prefs(context).edit().putString(name, value == null ? "" : value.trim()).apply();
    }

    private static String get(String name) {
        Context context = NetworkEnv.appContext;
        if (context == null) {
            return "";
        }
        return prefs(context).getString(name, "");
    }
}
