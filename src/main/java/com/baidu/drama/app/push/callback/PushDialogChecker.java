package com.baidu.drama.app.push.callback;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;

import androidx.core.app.NotificationManagerCompat;

import com.baidu.drama.Application;

/**
 * Whether the app may show notifications, the way to the system setting that allows them, and the
 * look of the app's own notifications (icon, text colors of the system's notification style).
 */
public class PushDialogChecker {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings, or its app details where those are not offered.
     */
    public static void openNotificationSetting(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Whether the custom notification layout can be built on this system.
     */
    public static boolean checkLayoutSupported(int layoutId) {
        try {
            LayoutInflater.from(Application.get()).inflate(layoutId, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getTitleColor() {
        return getTextColor(android.R.style.TextAppearance_Material_Notification_Title);
    }

    public static int getDescColor() {
        return getTextColor(android.R.style.TextAppearance_Material_Notification);
    }

    /**
     * The small icon of the app's notifications: the app's icon.
     */
    public static int getNotificationIcon() {
        return Application.get().getApplicationInfo().icon;
    }

    /**
     * 0 when the style gives no color, which keeps the layout's own color.
     */
    private static int getTextColor(int style) {
        TypedArray a = Application.get().obtainStyledAttributes(style, new int[]{android.R.attr.textColor});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
