/*
 * Classifies the device's current connection by reading the active NetworkInfo from
 * ConnectivityManager. getActiveNetworkInfo is the single source for the public checks: a missing
 * context, service or permission becomes null, which the callers treat as no connection.
 * getNetType maps the connection's type, and for cellular its subtype via getMobileType, to a
 * NetType, and getNetworkType and isWifi are derived from that.
 */
package com.baidu.hao123.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.hao123.framework.net.NetType;

/**
 * Network state of the device, read from ConnectivityManager.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // The application context is used so the lookup does not depend on the caller's
            // activity.
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            // Missing ACCESS_NETWORK_STATE permission or a dead system service: no network.
            return null;
        }
    }

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        return getNetType(context) == NetType.Wifi;
    }

    /**
     * The kind of the connected network; None without one.
     */
    public static NetType getNetType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that is still connecting counts as none, the same rule
        // isNetworkAvailable uses.
        if (info == null || !info.isConnected()) {
            return NetType.None;
        }
        switch (info.getType()) {
            // Ethernet is reported as Wifi, so isWifi is also true on a wired connection.
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return NetType.Wifi;
            case ConnectivityManager.TYPE_MOBILE:
                return getMobileType(info.getSubtype());
            // Any other connected type, such as Bluetooth or VPN, is reported as plain Mobile.
            default:
                return NetType.Mobile;
        }
    }

    /**
     * The code of getNetType, as sent with requests: 0 none, 1 Wi-Fi, 2 to 5 the mobile
     * generation, 6 another mobile network.
     */
    public static int getNetworkType(Context context) {
        return getNetType(context).getCode();
    }

    /**
     * Groups a cellular subtype by generation. For example, NETWORK_TYPE_HSPAP falls in the 3G
     * list, and NETWORK_TYPE_IWLAN is counted as 4G.
     */
    private static NetType getMobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetType.Mobile2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetType.Mobile3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetType.Mobile4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetType.Mobile5G;
            // Unknown or newer subtypes fall back to Mobile rather than a generation.
            default:
                return NetType.Mobile;
        }
    }
}
