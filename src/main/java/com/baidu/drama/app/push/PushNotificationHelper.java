/*
 * Static entry points for showing push notifications. showNotificationEntry unpacks a PushMessage
 * into showNotification, which copies the values into a new PushNotificationConfig and shows it
 * with the given style. createChannel registers the app's single high-importance channel on API 26
 * and later for apps that also target 26 or higher. It returns the NotificationManager in every
 * case. getChannelId and getChannelName supply the fixed id and user-visible name;
 * PushNotificationCompat uses them too.
 */
package com.baidu.drama.app.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.baidu.drama.app.push.config.PushMessage;

/**
 * 显示消息助手.
 *
 */

public class PushNotificationHelper {
    /**
     * 显示长视图消息.
     *
     * @param context Context对象
     * @param style 通知样式
     * @param id 显示ID
     * @param title title.
     * @param content content.
     * @param url click url.
     * @param iconUrl view icon.
     * @param backgroundUrl  backgroundUrl.
     * @param sound sound.
     * @param priority 优先级.
     * @param tag tag.
     */
    public static void showNotification(final Context context, int style, int id,
                                        final String title, String content,
                                        final String url, String iconUrl,
                                        String backgroundUrl, String sound, int priority,
                                        String tag) {
        // A new config is built per call, so notifications share no state. backgroundUrl is stored
        // on the config along with the other values.
        new PushNotificationConfig()
                .setTitle(title)
                .setContent(content)
                .setUrl(url)
                .setIconUrl(iconUrl)
                .setBackgroundUrl(backgroundUrl)
                .setSound(sound)
                .setNotificationId(id)
                .setPriority(priority)
                .setTag(tag)
                .show(context, style);

    }

    /**
     * 显示缩略消息.
     *
     * @param context Context.
     * @param pushMessage PushMessage.
     */
    public static void showNotificationEntry(Context context, PushMessage pushMessage) {
        // The notification id is pushId.hashCode(), so pushId must be non-null. Two pushes with
        // the same pushId get the same id, and the later one replaces the earlier. pushId is also
        // passed as the tag.
        showNotification(context, pushMessage.style, pushMessage.pushId.hashCode(),
                pushMessage.title,
                pushMessage.content, pushMessage.mUrl, pushMessage.iconUrl,
                pushMessage.notiBg, pushMessage.notiSound, pushMessage.priority,
                pushMessage.pushId);
    }

    /**
     * A null manager, an older platform or an older target skips channel creation, but the
     * manager, possibly null, is still returned. Calling again with the same id updates the
     * existing channel rather than adding a second one.
     */
    public static NotificationManager createChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            String channelId = getChannelId();
            String channelName = getChannelName();
            NotificationChannel appChannel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            // Allows a launcher badge and shows full content on the lock screen.
            appChannel.setShowBadge(true);
            appChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(appChannel);
        }
        return notificationManager;
    }

    /**
     * getChannelId.
     *
     * @return id.
     */
    public static String getChannelId() {
        // Used both here and in PushNotificationCompat, so the builder and the created channel
        // always agree on the id.
        return "com.baidu.drama.notification.channel";
    }

    /**
     * getChannelName.
     *
     * @return name.
     */
    public static String getChannelName() {
        // The channel name the user sees in the system notification settings.
        return "消息通知";
    }

}
