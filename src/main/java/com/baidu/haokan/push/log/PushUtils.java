/*
 * Tries to open the system notification filter page for this app when the detected ROM version is
 * 9 or higher. It returns true only after startActivity succeeds, and false when the version is
 * lower, not numeric, or any step throws.
 */
package com.baidu.haokan.push.log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.haokan.push.PushManagerHolder;

public class PushUtils {

    public static boolean openSettingPage(Context context, String appName) {
        try {
            RomInfo.detectRom(context);
            // Stripping V and v lets "V10" parse as 10; a version such as "10.1" fails parseInt,
            // lands in the catch and returns false.
            String romVersion = RomInfo.VERSION.replace("V", "").replace("v", "");
            int versionNumber = Integer.parseInt(romVersion);
            if (versionNumber >= 9) {
                Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.SubSettings");
                intent.putExtra(":settings:show_fragment", "com.android.settings.NotificationFilterSettings");
                Bundle args = new Bundle();
                args.putString("appName", appName);
                args.putString("packageName", context.getPackageName());
                intent.putExtra(":settings:show_fragment_args", args);
                context.startActivity(intent);
                return true;
            }
        } catch (Throwable e) {
            if (PushManagerHolder.isDebug()) {
                PushLog.info("PushUtils openSettingPage e = " + e.toString());
            }
        }
        return false;
    }
}
