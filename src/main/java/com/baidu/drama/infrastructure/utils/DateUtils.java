/*
 * Date helpers that compare millisecond timestamps by calendar day, format durations as minutes
 * and seconds, and test timestamps against the current time. The day checks use the default time
 * zone and locale, so two timestamps can fall on the same day on one device and on different days
 * on another.
 */
package com.baidu.drama.infrastructure.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Description: 日期计算
 */
public class DateUtils {

    /**
     * 判断两个Long型时间戳是否是同一天
     *
     * @param time1 毫秒级
     * @param time2 毫秒级
     */
    public static boolean isSameDayMillis(Long time1, Long time2) {
        // Formatting then parsing the timestamps drops milliseconds before the calendars are
        // built; a null argument throws inside the try and yields false.
        boolean flag = false;
        try {
            Calendar pre = Calendar.getInstance();
            Calendar cur = Calendar.getInstance();
            SimpleDateFormat ddFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat ddFormat2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            String temp1 = ddFormat.format(time1);
            String temp2 = ddFormat2.format(time2);

            Date date1 = ddFormat.parse(temp1);
            Date date2 = ddFormat2.parse(temp2);

            pre.setTime(date1);
            cur.setTime(date2);

            if (isSameDay(pre, cur)) {
                return true;
            }
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same day means equal era, year and day of year; if either calendar is null the result is
     * false.
     */
    public static boolean isSameDay(Calendar pre, Calendar cur) {
        return (pre != null && cur != null)
                && (pre.get(Calendar.ERA) == cur.get(Calendar.ERA)
                && pre.get(Calendar.YEAR) == cur.get(Calendar.YEAR)
                && pre.get(Calendar.DAY_OF_YEAR) == cur.get(Calendar.DAY_OF_YEAR));
    }

    public static String formatDuration(long duration) {
        long positive = duration;
        // Negative durations print "00:00". Minutes wrap every hour, so 3,725,000 ms prints
        // "02:05".
        if (positive < 0) positive = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // Formatting in UTC keeps the local offset out of the result; in a zone at +05:30, 65,000
        // ms would otherwise print "31:05" instead of "01:05".
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(positive);
    }

    public static boolean isOlderThanWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, -7);

        Calendar duration = Calendar.getInstance();
        Date date = new Date(time);
        duration.setTime(date);

        if (calendar.getTime().getTime() < duration.getTime().getTime()) {
            return true;
        }

        return false;
    }

    public static boolean isToday(long time) {
        final String day_format = "yyyy-MM-dd";
        return isSameDateWithPattern(time, day_format);
    }

    /**
     * Equal formatted strings mean the same calendar date in the default zone; with "yyyy-MM-dd",
     * a time at 23:59 yesterday and a current time of 00:01 differ.
     */
    private static boolean isSameDateWithPattern(long time, String pattern) {
        Date date = new Date(time);
        SimpleDateFormat day_format = new SimpleDateFormat(pattern);
        String date_day = day_format.format(date);
        String current_day = day_format.format(new Date());
        if (date_day.equals(current_day)) {
            return true;
        }
        return false;
    }
}
