package com.baidu.hao123.framework.utils;

import android.content.Context;

/**
 * Unit conversion for layout sizes.
 */
public final class UnitUtils {

    private UnitUtils() {
    }

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + (dp >= 0 ? 0.5f : -0.5f));
    }
}
