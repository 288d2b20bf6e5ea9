/*
 * Builds the common query string attached to network requests and caches the device and app values
 * that go into it. Most values are read lazily into static fields, where an empty value or 0 means
 * not yet loaded, and values with a preference key are saved so later launches reuse them.
 * buildParams assembles the stable part once for the life of the process, and getCommonParams
 * appends network, session, teenager and c3_aid values on each call. Several getters depend on
 * each other; the hid lookup, for one, uses the imei, cuid, version name and a raw config
 * resource.
 */
package common.network;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.android.common.cuid.CUIDShare;
import com.baidu.android.common.util.CommonParam;
import com.baidu.hao123.framework.utils.DeviceInfoUtils;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.utils.AppInfoUtils;
import com.baidu.hao123.framework.utils.PreferenceUtils;
import com.baidu.hao123.framework.utils.ProcessUtils;
import com.baidu.util.Base64Encoder;

import common.session.SessionManager;
import common.cookie.CookieUtils;
import common.network.profiler.NetworkLevelTracker;
import common.task.PrefCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class CommonParams {
    private static String cachedCustomParam = "";
    private static int versionCode = 0;
    private static String versionName = "";
    private static String imei = "";
    private static String cuid = "";
    private static String hidCache = "";
    private static String bdboxCuid = "";
    private static String commonParamsCache = "";
    private static String cachedValueP = "";
    private static String cachedValueT = "";
    public static int networkType = -1;
    private static String appLifeValue = "";
    private static String appCLifeValue = "";
    private static String tnConfig = "";
    private static String tnConfigValue = "";
    private static String hConfig = "";
    private static int screenWidth;
    private static int screenHeight;
    private static int screenDpi;
    private static float screenDensity;
    /**
     * Reference width in pixels; screenScale is the real width divided by this, e.g. a 1080-pixel
     * screen gives 1.5.
     */
    private static int designWidth = 720;
    /**
     * Set only by getScreenWidth on its first measuring call; stays 0 before that.
     */
    public static float screenScale;

    public static int getVersionCode(Context context) {
        // 0 means not loaded; a null context returns 0 without caching, so a later call with a
        // context can still load it.
        if (versionCode == 0 && context != null) {
            versionCode = AppInfoUtils.getVersionCode(context);
            return versionCode;
        } else {
            return versionCode;
        }
    }

    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(versionName) && context != null) {
            versionName = AppInfoUtils.getVersionName(context);
            return versionName;
        } else {
            return versionName;
        }
    }

    public static String getImei(Context context) {
        // Falls back to "0" when no imei can be read, and the fallback is cached, so the device
        // lookup is not tried again in this process.
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceInfoUtils.getImei(context);
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        }
        return imei;
    }

    public static String getCuid() {
        if (TextUtils.isEmpty(cuid)) {
            // The saved copy is pushed to the cookie even when empty; in that case the cuid is
            // computed from NetworkEnv.appContext, pushed again and saved. An exception leaves
            // cuid empty, so the next call tries again.
            cuid = PreferenceUtils.getString("device_cuid_new", "");
            CookieUtils.setCookieCuid(cuid);
            if (TextUtils.isEmpty(cuid)) {
                try {
                    cuid = CommonParam.getCUID(NetworkEnv.appContext);
                    CookieUtils.setCookieCuid(cuid);
                    PreferenceUtils.putString("device_cuid_new", cuid);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return cuid;
    }

    public static String getBdboxCuid() {
        if (TextUtils.isEmpty(bdboxCuid)) {
            bdboxCuid = PreferenceUtils.getString("bdbox_device_cuid_new", "");
            if (TextUtils.isEmpty(bdboxCuid)) {
                try {
                    bdboxCuid = CUIDShare.getBaiduAppCUID(NetworkEnv.appContext);
                    PreferenceUtils.putString("bdbox_device_cuid_new", bdboxCuid);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Unlike getCuid, the cookie is refreshed on every call, not only when the value is first
        // loaded.
        CookieUtils.setBdboxCookieCuid(bdboxCuid);
        return bdboxCuid;
    }

    @Deprecated
    public static String setCuid(String extraCuid) {
        // An empty argument recomputes the cuid; either way the result overwrites the in-memory,
        // cookie and preference copies that getCuid reads.
        if (!TextUtils.isEmpty(extraCuid)) {
            cuid = extraCuid;
        } else {
            cuid = CommonParam.getCUID(NetworkEnv.appContext);
        }
        CookieUtils.setCookieCuid(cuid);
        PreferenceUtils.putString("device_cuid_new", cuid);
        return cuid;
    }

    public static String getAppPackageName(Context context) {
        if (context == null) {
            // Falls back to the fixed package name when there is no context, when no process name
            // is found or when the lookup throws.
            return "com.baidu.drama";
        } else {
            try {
                String pkgName = ProcessUtils.getProcessName(context);
                return pkgName == null ? "com.baidu.drama" : pkgName;
            } catch (Exception ex) {
                ex.printStackTrace();
                return "com.baidu.drama";
            }
        }
    }

    public static int getNetworkType(Context context) {
        // -1 marks both the unloaded state and a missing context; once a type is read it is cached
        // and not read again on later calls.
        if (networkType == -1) {
            if (context == null) {
                networkType = -1;
            } else {
                networkType = NetworkUtils.getNetworkType(context);
            }
            return networkType;
        } else {
            return networkType;
        }
    }

    public static String getAppLifeValue(Context context) {
        // Seconds since the epoch at the first call with a context, saved to preferences so that
        // first value survives restarts.
        if (TextUtils.isEmpty(appLifeValue)) {
            if (context == null) {
                appLifeValue = "";
            } else {
                appLifeValue = PreferenceUtils.getString("pref_app_life_value", "");
                if (TextUtils.isEmpty(appLifeValue)) {
                    appLifeValue = "" + System.currentTimeMillis() / 1000L;
                    PreferenceUtils.putString("pref_app_life_value", appLifeValue);
                }
            }
        }
        return appLifeValue;
    }

    public static String getAppCLifeValue(Context context) {
        if (TextUtils.isEmpty(appCLifeValue)) {
            if (context == null) {
                appCLifeValue = "";
            } else {
                appCLifeValue = PreferenceUtils.getString("pref_app_clife_value", "");
                String clifeVersionName = PreferenceUtils.getString("pref_app_version_value", "");
                // Resets when no value is stored or the saved version name differs from the
                // current one, e.g. after an upgrade, and then also clears the cuid held in
                // PrefCache.
                if (TextUtils.isEmpty(appCLifeValue) || !clifeVersionName.equals(getVersionName(context))) {
                    appCLifeValue = "" + System.currentTimeMillis() / 1000L;
                    PreferenceUtils.putString("pref_app_clife_value", appCLifeValue);
                    PreferenceUtils.putString("pref_app_version_value", getVersionName(context));
                    PrefCache.getInstanceWithContext(context).putString("cuid", "");
                }
            }
        }
        return appCLifeValue;
    }

    public static String readTnConfig(Context context) {
        // Reads only the first line of this package's raw tnconfig resource; a read error leaves
        // tnConfig empty, so the next call tries again.
        if (TextUtils.isEmpty(tnConfig)) {
            if (context == null) {
                return tnConfig;
            }
            Context cxt = context.getApplicationContext();
            try {
                int identifier = getRawResourceId(cxt, "tnconfig");
                InputStream is = cxt.getResources().openRawResource(identifier);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                tnConfig = reader.readLine();
                reader.close();
                is.close();
            } catch (UnsupportedEncodingException ex) {
                LogUtils.error("HttpCommonParams", ex.toString());
            } catch (IOException ex) {
                LogUtils.error("HttpCommonParams", ex.toString());
            }
        }
        return tnConfig;
    }

    public static String getTnConfig(Context context) {
        if (TextUtils.isEmpty(tnConfigValue)) {
            if (context == null) {
                return "";
            }
            Context cxt = context.getApplicationContext();
            // Prefers the saved value; the raw resource is read, and its first line saved, only
            // when nothing is stored yet.
            tnConfigValue = PreferenceUtils.getString("pref_tn_config_value", "");
            if (TextUtils.isEmpty(tnConfigValue)) {
                tnConfigValue = readTnConfig(cxt);
                PreferenceUtils.putString("pref_tn_config_value", tnConfigValue);
            }
        }
        return tnConfigValue;
    }

    public static String readHConfig(Context context) {
        // The same first-line read as readTnConfig, but from the hconfig resource, and the result
        // is not saved to preferences.
        if (TextUtils.isEmpty(hConfig)) {
            if (context == null) {
                return hConfig;
            }
            Context cxt = context.getApplicationContext();
            try {
                int identifier = getRawResourceId(cxt, "hconfig");
                InputStream is = cxt.getResources().openRawResource(identifier);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                hConfig = reader.readLine();
                reader.close();
                is.close();
            } catch (UnsupportedEncodingException ex) {
                LogUtils.error("HttpCommonParams", ex.toString());
            } catch (IOException ex) {
                LogUtils.error("HttpCommonParams", ex.toString());
            }
        }
        return hConfig;
    }

    public static int getScreenWidth(Context context) {
        // 0 means not measured; this first measurement also sets screenScale.
        if (screenWidth == 0) {
            DisplayMetrics ds = context.getResources().getDisplayMetrics();
            screenWidth = ds.widthPixels;
            screenScale = (float) screenWidth / (float) designWidth;
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            DisplayMetrics ds = context.getResources().getDisplayMetrics();
            screenHeight = ds.heightPixels;
        }
        return screenHeight;
    }

    public static int getScreenDpi(Context context) {
        if (screenDpi == 0) {
            DisplayMetrics ds = context.getResources().getDisplayMetrics();
            screenDpi = ds.densityDpi;
        }
        return screenDpi;
    }

    private static int getRawResourceId(Context context, String name) {
        // Finds a resource by name in the raw folder of this package; getIdentifier returns 0 when
        // no such resource exists.
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public static String getCommonParams(Context context) {
        // The per-call fields follow the cached block, and every space in the whole string becomes
        // %20, e.g. "a b" becomes "a%20b".
        return (buildParams(context) + "&network=" + getNetworkType(context)
                + "&network_state=" + NetworkLevelTracker.getLevel().toIntValue()
                + "&sids=" + SessionManager.getInstance(context).getSids()
                + "&teenager=" + PreferenceUtils.getString("perf_teenager", "0")
                + "&c3_aid=" + getC3Aid(context)).replaceAll(" ", "%20");
    }

    private static String buildParams(Context context) {
        // Built once, so values that change later, such as a cuid replaced through setCuid, do not
        // reach the cached string.
        if (TextUtils.isEmpty(commonParamsCache)) {
            // tn is the value saved on first use, while ctn is read from the current resource, so
            // the two can differ once the resource changes.
            String tn = "&tn=" + getTnConfig(context);
            String ctn = "&ctn=" + readTnConfig(context);
            String arg_imei = "&imei=" + getImei(context);
            String arg_cuid = "&cuid=" + getCuid();
            String bdboxCuid =  getBdboxCuid();
            // The last field is 1 when a gyroscope is present and 0 otherwise.
            String arg_uh = "&uh=" + Build.MANUFACTURER + "," + Build.HARDWARE + "," + Build.BOARD + "," + (hasGyroscope(context) ? 1 : 0);
            String arg_ua = "&ua=" + getScreenWidth(context) + "_" + getScreenHeight(context) + "_" + getScreenDpi(context);
            // Only the brand has its underscores removed; model, release and device info are
            // joined as given.
            String arg_ut = "&ut=" + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + DeviceInfoUtils.getDeviceInfo() + "_" + Build.BRAND.replace("_", "");
            String arg_appv = "&appv=" + getVersionCode(context);
            String arg_version = "&version=" + getVersionName(context);
            String arg_life = "&life=" + getAppLifeValue(context);
            String arg_clife = "&clife=" + getAppCLifeValue(context);
            String arg_os = "&os=android";
            String arg_osbranch = "&osbranch=a0";

            String arg_log = "&log=vhk";
            String hid = "&hid=" + getHid(context);
            commonParamsCache = (arg_log + tn + ctn + arg_imei + arg_cuid + "&bdboxcuid=" + bdboxCuid + arg_os + arg_osbranch + arg_ua + arg_ut + arg_uh + "&apiv=1.0.0.10" + arg_appv + arg_version + arg_life + arg_clife + hid).replaceAll(" ", "%20");
        }
        return commonParamsCache;
    }

    public static String getHid(Context context) {
        if (TextUtils.isEmpty(hidCache)) {
            String imei = getImei(context).toUpperCase();
            // The key holds the version name and the uppercased imei, so a new version or imei
            // misses the saved entry and computes a new hid.
            String hidKey = "device_hid_" + getVersionName(context) + imei;
            hidCache = PreferenceUtils.getString(hidKey, "");
            if (!TextUtils.isEmpty(hidCache)) {
                return hidCache;
            }
            try {
                String hConfigLine = readHConfig(context);
                // The first line of hconfig is base64-decoded and passed, together with the
                // uppercased version, cuid and imei, to the filter call; an empty result is stored
                // as "empty", so it is not computed again.
                String hConfigDecoded = new String(Base64Encoder.B64Decode(hConfigLine.getBytes()));
                String userId = getCuid().toUpperCase();
                String appVersion = getVersionName(context).toUpperCase();
                String optStr = hConfigDecoded.toUpperCase();
                String hid = com.hkfilter.common.a_2.bQF().hFilter(context, appVersion, userId, optStr, getImei(context).toUpperCase());
                if (TextUtils.isEmpty(hid)) {
                    hid = "empty";
                }
                hidCache = hid;
                PreferenceUtils.putString(hidKey, hidCache);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return hidCache;
    }

    public static boolean hasGyroscope(Context context) {
        // Asks the system sensor service for a default gyroscope; a null result means the device
        // has none.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        return sensor != null;
    }

    public static String getC3Aid(Context context) {
        return com.baidu.helios.b_2.ce(context).aga();
    }
}
