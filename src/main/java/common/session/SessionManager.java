package common.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the session values sent with every request (the sample ids, "sids") and the developer
 * mode switch, in the preference file "session". One instance per process.
 */
public class SessionManager {
    private static final String PREF_NAME = "session";
    private static final String KEY_SIDS = "sids";
    private static final String KEY_DEV = "is_dev";

    private static volatile SessionManager instance;

    private final SharedPreferences prefs;

    private SessionManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The stored sample ids, "" until some are set.
     */
    public String getSids() {
        return prefs.getString(KEY_SIDS, "");
    }

    /**
     * Replaces the sample ids from the developer screen; null clears them.
     */
    public void devSetSids(String sids) {
        prefs.edit().putString(KEY_SIDS, sids == null ? "" : sids).apply();
    }

    public boolean isDev() {
        return prefs.getBoolean(KEY_DEV, false);
    }

    public void setDev(boolean isDev) {
        prefs.edit().putBoolean(KEY_DEV, isDev).apply();
    }
}
