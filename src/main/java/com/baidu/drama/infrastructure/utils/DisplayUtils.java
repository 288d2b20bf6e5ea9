package com.baidu.drama.infrastructure.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.baidu.drama.Application;

/**
 * Screen sizes, dp conversion, colors and the fast-click guard of the app's pages. Sizes come from
 * common.utils.DisplayUtils.
 */
public class DisplayUtils {

    /**
     * Taps closer together than this count as one.
     */
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime = 0;

    public static int dip2px(Context context, float dp) {
        return common.utils.DisplayUtils.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return common.utils.DisplayUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return common.utils.DisplayUtils.getScreenHeight(context);
    }

    public static int getDisplayWidth(Context context) {
        return common.utils.DisplayUtils.getDisplayWidth(context);
    }

    /**
     * Height of the system status bar, 0 when the system gives none.
     */
    public static int getStatusBarHeight() {
        Resources resources = Application.getInstance() == null ? Resources.getSystem()
                : Application.getInstance().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(Application.getInstance(), colorRes);
    }

    /**
     * The color as #AARRGGBB, e.g. opaque white gives #FFFFFFFF.
     */
    public static String colorToString(int color) {
        return String.format("#%08X", color);
    }

    /**
     * True when this call follows the last counted tap within FAST_CLICK_INTERVAL; only taps that
     * pass are counted.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
