package common.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies the servers set, kept in the preference file "cookie_store" so they outlive the
 * process. Each entry is keyed by name, domain and path; a newer cookie with the same key replaces
 * the older one, and expired ones are dropped when read.
 */
public class PersistentCookieStore {
    private static final String PREF_NAME = "cookie_store";

    private static volatile PersistentCookieStore instance;

    private final SharedPreferences prefs;

    private PersistentCookieStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static PersistentCookieStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PersistentCookieStore.class) {
                if (instance == null) {
                    instance = new PersistentCookieStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Stores the cookie, or removes the stored one when the server expired it. Session cookies are
     * kept too, until the app clears them.
     */
    public synchronized void add(Cookie cookie) {
        String key = keyOf(cookie);
        if (cookie.expiresAt() <= System.currentTimeMillis()) {
            prefs.edit().remove(key).apply();
        } else {
            // The domain goes first so the cookie can be parsed back against a URL on that host.
            prefs.edit().putString(key, cookie.domain() + "\n" + cookie.toString()).apply();
        }
    }

    /**
     * Every stored cookie that has not expired.
     */
    public synchronized List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<>();
        List<String> expired = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie == null || cookie.expiresAt() <= now) {
                expired.add(entry.getKey());
            } else {
                cookies.add(cookie);
            }
        }
        if (!expired.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : expired) {
                editor.remove(key);
            }
            editor.apply();
        }
        return cookies;
    }

    /**
     * The stored cookies that go with a request to url.
     */
    public List<Cookie> get(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : getCookies()) {
            if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    private static String keyOf(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    private static Cookie decode(String stored) {
        int split = stored.indexOf('\n');
        if (split <= 0) {
            return null;
        }
        HttpUrl url = HttpUrl.parse("https://" + stored.substring(0, split) + "/");
        if (url == null) {
            return null;
        }
        return Cookie.parse(url, stored.substring(split + 1));
    }
}
