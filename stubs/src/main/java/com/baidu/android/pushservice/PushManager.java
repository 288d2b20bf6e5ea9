// Stand-in for the Baidu push SDK (no push server here). startWork binds this device at once: it
// sends the app's own PushMessageReceiver the bind result, with ids made from the app key and the
// device's CUID. Messages and notifications arrive as the push service's broadcasts to that
// receiver (see PushMessageReceiver). A vendor proxy the app enables is the bind channel on that
// vendor's devices.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.baidu.android.common.util.CommonParam;

import java.util.Locale;
import java.util.UUID;

public final class PushManager {
    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    private static final String PREFS = "push_service";
    private static final String[] VENDORS = {"huawei", "xiaomi", "meizu", "oppo", "vivo"};

    private PushManager() {
    }

    public static void enableHuaweiProxy(Context context, boolean enabled) {
        setProxy(context, "huawei", enabled);
    }

    public static void enableXiaomiProxy(Context context, boolean enabled, String appId, String appKey) {
        setProxy(context, "xiaomi", enabled);
    }

    public static void enableMeizuProxy(Context context, boolean enabled, String appId, String appKey) {
        setProxy(context, "meizu", enabled);
    }

    public static void enableOppoProxy(Context context, boolean enabled, String appKey, String appSecret) {
        setProxy(context, "oppo", enabled);
    }

    public static void enableVivoProxy(Context context, boolean enabled) {
        setProxy(context, "vivo", enabled);
    }

    /** Starts the push service for the app key and binds: the result goes to the app's receiver. */
    public static void startWork(Context context, int loginType, String apiKey) {
        prefs(context).edit().putString("api_key", apiKey).apply();
        bind(context, apiKey);
    }

    /** Binds again with the app key of the last startWork. */
    public static void reStartWork(Context context) {
        String apiKey = prefs(context).getString("api_key", null);
        if (apiKey != null) {
            bind(context, apiKey);
        }
    }

    /**
     * The channel the device is bound through: the vendor channel when the app enabled the proxy of
     * the device's maker (1 + its place in VENDORS), else 0, the push service's own.
     */
    public static int getBindType(Context context) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (int i = 0; i < VENDORS.length; i++) {
            if (VENDORS[i].equals(maker) && prefs(context).getBoolean("proxy_" + VENDORS[i], false)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static void bind(Context context, String apiKey) {
        String cuid = CommonParam.getCUID(context);
        String userId = Long.toString(Math.abs((long) (apiKey + "/user/" + cuid).hashCode()));
        String channelId = Long.toString(Math.abs((long) (apiKey + "/channel/" + cuid).hashCode()));
        Intent intent = new Intent(ACTION_RECEIVE)
                .setPackage(context.getPackageName())
                .putExtra("method", "method_bind")
                .putExtra("error_msg", 0)
                .putExtra("app_id", apiKey)
                .putExtra("user_id", userId)
                .putExtra("channel_id", channelId)
                .putExtra("request_id", UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    private static void setProxy(Context context, String vendor, boolean enabled) {
        prefs(context).edit().putBoolean("proxy_" + vendor, enabled).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
