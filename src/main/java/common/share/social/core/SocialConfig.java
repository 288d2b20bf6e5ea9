/*
 * Builds one shared instance on first use, from the application context and under the class lock.
 * clean takes the same lock, so after a clean the next getInstance reads the manifest again.
 */
package common.share.social.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The ids the app shares under, read once from the application's manifest meta-data
 * "social_app_id", "social_product_id" and "social_client_id"; a missing id reads as 0 or "".
 */
public class SocialConfig {
    private static SocialConfig instance;

    private final long appId;
    private final long productId;
    private final String clientId;

    private SocialConfig(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A failed package lookup, or an application with no meta-data, falls back to an empty
        // Bundle, so each id takes its default instead of throwing.
        if (metaData == null) {
            metaData = new Bundle();
        }
        appId = toLong(metaData.get("social_app_id"));
        productId = toLong(metaData.get("social_product_id"));
        Object client = metaData.get("social_client_id");
        // A client id of any meta-data type is kept as text, e.g. an integer 12 becomes "12".
        clientId = client == null ? "" : String.valueOf(client);
    }

    public static synchronized SocialConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SocialConfig(context.getApplicationContext());
        }
        return instance;
    }

    public long getAppId() {
        return appId;
    }

    public long getProductId() {
        return productId;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Drops the loaded ids; the next getInstance reads them again.
     */
    public static synchronized void clean() {
        instance = null;
    }

    private static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        try {
            // Parsing goes through String.valueOf, so 42 and "42" both give 42, while a float such
            // as 1.5 gives "1.5", which fails to parse and yields 0.
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
