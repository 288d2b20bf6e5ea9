/*
 * Detects a Vivo Funtouch ROM and which of two settings apps it offers, storing the result in the
 * static STATE and VERSION. detectVivoRom reads the OS version and name properties, then sets
 * STATE to 1 for version 2.x with an iQOO secure app at 3.x whose main activity resolves, to 2 for
 * version 3.x or exactly 4.0 when the permission detail activity resolves, and to -1 otherwise.
 * The intent builders and canResolveIntent are the checks it combines; the three content URIs are
 * only declared here.
 */
package com.baidu.haokan.push.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

/**
 * Vivo 手机 rom 相关
 */

public class VivoRomDetector {

    public static final Uri speedUpWhitelistUri = Uri
            .parse("content://com.iqoo.secure.provider.secureprovider/speedupwhitelist");
    public static final Uri forbidBgStartAppsUri = Uri
            .parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist");
    public static final Uri bgStartUpAppsUri = Uri
            .parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps");

    public static int STATE = 0; // 0-未检测，1/2-是，-1-否
    public static String VERSION = "";

    public static boolean isVivo() {
        // Upper-casing makes the match case-insensitive, and the brand only has to contain VIVO
        // somewhere.
        return Build.BRAND.toUpperCase().contains("VIVO");
    }

    public static String getIqooVersion(PackageManager pm) {
        try {
            // Any failure, such as the package not being installed, yields null instead of a
            // version.
            PackageInfo pi = pm.getPackageInfo("com.iqoo.secure", PackageManager.GET_CONFIGURATIONS);
            return pi.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static Intent buildPermissionIntent(Context context) {
        final Intent intent = new Intent();
        intent.setClassName("com.vivo.permissionmanager", String.format("%s.activity.SoftPermissionDetailActivity", "com.vivo.permissionmanager"));
        intent.putExtra("packagename", context.getPackageName());
        // Requires the app label to be a string resource, since getString is handed its resource
        // id.
        intent.putExtra("title", context.getString(context.getApplicationInfo().labelRes));
        return intent;
    }

    public static Intent buildIqooIntent() {
        Intent intent = new Intent();
        intent.setClassName("com.iqoo.secure", String.format("%s.MainActivity", "com.iqoo.secure"));
        return intent;
    }

    public static boolean isFuntouch3(Context context) {
        if (!isVivo()) return false;
        PackageManager pm = context.getPackageManager();
        final String iqooVersion = getIqooVersion(pm);
        return iqooVersion != null && iqooVersion.startsWith("3.");
    }

    public static void detectVivoRom(Context context) {
        // VERSION is overwritten even when detection ends at -1; a null from getSystemProperty
        // counts as empty in TextUtils.isEmpty.
        VERSION = RomInfo.getSystemProperty("ro.vivo.os.version", "");
        String vivoName = RomInfo.getSystemProperty("ro.vivo.os.name", "");
        if (!TextUtils.isEmpty(VERSION) && TextUtils.equals(vivoName, "Funtouch")) {
            // Example: ro.vivo.os.version "2.5" with iQOO secure 3.1 installed and its
            // MainActivity resolvable gives STATE 1.
            if (VERSION.startsWith("2.") && isFuntouch3(context) && canResolveIntent(context, buildIqooIntent())) {
                STATE = 1;
                return;
            }
            // 4.0 must match exactly, so "4.0.1" or "4.5" fall through to -1.
            if ((VERSION.startsWith("3.") || VERSION.equals("4.0")) && canResolveIntent(context, buildPermissionIntent(context))) {
                STATE = 2;
                return;
            }
        }
        STATE = -1;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category; an empty list
        // gives false.
        return list.size() > 0;
    }
}
