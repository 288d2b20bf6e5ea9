package com.baidu.hao123.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Whole days from the time ("yyyy-MM-dd HH:mm:ss") until now; 0 when the text is not such a
     * time or lies in the future.
     */
    public static int getIntervalDays(String time) {
        if (time == null) {
            return 0;
        }
        try {
            Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
            if (start == null) {
                return 0;
            }
            long diff = System.currentTimeMillis() - start.getTime();
            return diff <= 0 ? 0 : (int) (diff / (24L * 60 * 60 * 1000));
        } catch (ParseException e) {
            return 0;
        }
    }
}
