/*
 * Formats timestamps for display, giving relative phrases for recent moments and calendar dates
 * otherwise, in the default time zone and locale.
 */
package com.baidu.haokan.timeformat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtils{
    
    public static String getRelativeTime(long time){
        long currentTime=System.currentTimeMillis();

        // Integer division truncates, so 90 seconds ago gives 1 minute and 7,199 seconds gives 1
        // hour. A future time makes seconds negative, skips every relative branch and falls
        // through to a date.
        long seconds = (currentTime-time)/1000;
        if(seconds<60&&seconds>=0) {
            return "刚刚";
        }
        else if(seconds>=60&&seconds<3600){
            return seconds/60+"分钟前";
        }else if(seconds>=3600&&seconds<86400){
            return seconds/60/60+"小时前";
        }else if(seconds>=86400&&seconds<86400*30){
            return seconds/60/60/24+"天前";
        }else if(isSameYear(currentTime,time)){
            return formatTime(time,"MM-dd");
        }else {
            return formatTime(time,"yyyy-MM-dd");
        }
    }

    public static String formatTime(long time,String pattern){
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * 获取月份的天数
     * @param year 年
     * @param month 月
     * @return int 月份天数
     */
    public static int lastDayOfMonth(int year, int month) {
        // Day 0 rolls back to the previous month's last day, and Calendar months start at 0, so
        // month 2 builds index 2 (March) and yields February's length.
        Calendar cal = new GregorianCalendar(year, month, 0);
        return cal.get(Calendar.DATE);
    }
    public static boolean isSameYear(final long mills1,final long mills2){
        Calendar yc = Calendar.getInstance();
        yc.setTimeInMillis(mills1);
        int y1=yc.get(Calendar.YEAR);
        yc = Calendar.getInstance();
        yc.setTimeInMillis(mills2);
        int y2=yc.get(Calendar.YEAR);
        return y1==y2;
    }
}
