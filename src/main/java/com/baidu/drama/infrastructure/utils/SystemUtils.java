/*
 * System helpers that report available memory in megabytes and, after an app upgrade, ask the
 * launcher to add a home-screen shortcut to the splash screen. addShortcutOnUpgrade relies on
 * isVersionUpgraded to compare the stored version code with the current one, then store the
 * current one. It then calls installShortcut, which sends the launcher broadcast.
 */
package com.baidu.drama.infrastructure.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.drama.Application;
import com.baidu.drama.app.splash.SplashActivity;
import com.baidu.hao123.framework.utils.PreferenceUtils;

import common.network.CommonParams;

import com.baidu.mv.drama.R;

/**
 * Description: 系统相关工具：可用内存、桌面快捷方式
 */
public class SystemUtils {

    /**
     * 获取可用内存大小
     *
     * @return 0-无法获取，非零-剩余内存大小(M)
     */
    public static long getAvailableMemory(Context context) {

        // 获取android当前可用内存大小
        if (context == null) {
            return 0;
        }
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager == null) {
            return 0;
        }
        ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mMemoryInfo);
        // Bytes are reduced to MiB by integer division, so 3,221,225,472 bytes gives 3072 and
        // anything below 1 MiB gives 0.
        return mMemoryInfo.availMem / 1024 / 1024;
    }

    /**
     * 如果升级了新版本，则为桌面添加应用快捷方式
     */
    public static void addShortcutOnUpgrade(Context context) {
        if (isVersionUpgraded()) {
            Intent shortcut = new Intent(Intent.ACTION_MAIN);
            shortcut.setClass(context, SplashActivity.class);
            installShortcut(context, context.getString(R.string.app_name),
                    com.baidu.mv.drama.R.drawable.app_icon, shortcut);
        }
    }

    /**
     * 添加快捷方式，不允许重复
     *
     * @param context  android {@link Context}
     * @param name     快捷方式名称
     * @param iconResId 快捷方式图标
     * @param intent   快捷方式对应的{@link Intent}
     */
    private static void installShortcut(Context context, String name, int iconResId,
                                        Intent intent) {
        // 创建快捷方式
        Intent installShortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的标题
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Asks the launcher not to add a second shortcut with the same name.
        installShortcutIntent.putExtra("duplicate", false);
        // 快捷方式的图标
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconResId));
        // 快捷方式的动作
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The caller's intent is changed in place, and setFlags replaces any flags it already had
        // before RESET_TASK_IF_NEEDED is added.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // The broadcast returns nothing, so whether the launcher added the shortcut is not known
        // here.
        context.sendBroadcast(installShortcutIntent);
    }

    /**
     * 判断当前版本是否高于上次记录的版本，并记录当前版本
     */
    private static boolean isVersionUpgraded() {

        boolean shouldCreate = false;
        int lastVersion = PreferenceUtils.getInt("last_versioncode");

        int currentVersion = CommonParams.getVersionCode(Application.getInstance());

        // The current version is stored on every call before comparing, so only the first call
        // after an upgrade returns true, and a second call on the same version returns false.
        PreferenceUtils.putInt("last_versioncode", currentVersion);

        // Example: stored 120 and current 121 gives true, while an equal or lower current version
        // gives false.
        if (currentVersion > lastVersion) {
            shouldCreate = true;
        }

        return shouldCreate;
    }

}
