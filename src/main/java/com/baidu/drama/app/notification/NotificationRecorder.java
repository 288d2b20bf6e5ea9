package com.baidu.drama.app.notification;

import android.app.Notification;
import android.content.Context;

import java.util.TimeZone;

import com.baidu.hao123.framework.utils.PreferenceUtils;

/**
 * Counts the push notifications that arrived, per day, and keeps the time of the last one. Some
 * arrive as a Notification the app built, others only as a push callback (null).
 */
public class NotificationRecorder {

    private static final String KEY_DAY = "notification_record_day";
    private static final String KEY_COUNT = "notification_record_count";
    private static final String KEY_LAST_TIME = "notification_record_last_time";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static final NotificationRecorder instance = new NotificationRecorder();

    private NotificationRecorder() {
    }

    public static NotificationRecorder getInstance() {
        return instance;
    }

    /**
     * The built notification's own time is kept when there is one, else the time of this call.
     */
    public synchronized void record(Context context, Notification notification) {
        long now = System.currentTimeMillis();
        long when = notification != null && notification.when > 0 ? notification.when : now;
        int today = (int) ((now + TimeZone.getDefault().getOffset(now)) / DAY_MS);
        int count = PreferenceUtils.getInt(KEY_DAY, -1) == today ? PreferenceUtils.getInt(KEY_COUNT, 0) : 0;
        PreferenceUtils.putInt(KEY_DAY, today);
        PreferenceUtils.putInt(KEY_COUNT, count + 1);
        PreferenceUtils.putLong(KEY_LAST_TIME, when);
    }
}
