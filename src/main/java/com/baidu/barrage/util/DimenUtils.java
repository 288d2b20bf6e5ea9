/*
 * Converts sp to whole pixels with the font-scaled density, rounding to nearest: 14 sp at 2.0
 * gives 28.
 */
package com.baidu.barrage.util;

import android.content.Context;

/**
 * Size conversions for barrage text.
 */
public final class DimenUtils {

    private DimenUtils() {
    }

    public static int sp2px(Context context, double sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
