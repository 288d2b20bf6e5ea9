/*
 * Gives callers one builder API whether or not the platform requires notification channels.
 * CompatBuilder picks the concrete builder once, in its constructor. On Android 8.0 (API 26) and
 * later, when the app also targets 26 or higher, it ensures the app's channel exists and uses a
 * framework Notification.Builder bound to that channel. Otherwise it uses
 * NotificationCompat.Builder. Every setter checks which builder is held, makes the same call on it
 * and returns this for chaining, and build produces the Notification from that builder.
 */
package com.baidu.drama.app.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.baidu.drama.app.push.callback.PushDialogChecker;

/**
 * 用于兼容 带 channel 的通知 与 不带 channel 的通知.
 *
 */
@SuppressWarnings("deprecation")
public class PushNotificationCompat {

    /**
     * builder for {@link Notification}. 8.0 及以上版本需使用 channel,
     * 所以有些 API 的使用需要根据版本来使用.
     */
    public static class CompatBuilder {
        /**
         * Typed Object because it holds one of two unrelated builder classes. The constructor
         * assigns only these two types, so each setter's else branch can safely cast to
         * Notification.Builder.
         */
        private Object builder;

        /**
         * 在需要用到 {@link Notification} 的地方用 CompatBuilder 代替.
         *
         * @param context context.
         */
        public CompatBuilder(Context context) {
            final long when = System.currentTimeMillis();
            int msgIcon = PushDialogChecker.getNotificationIcon();
            // 8.0 及以上的版本设置 channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >=
                    Build.VERSION_CODES.O) {
                // The channel is created before the builder refers to its id, so the channel
                // exists by the time the notification is posted.
                PushNotificationHelper.createChannel(context);
                String channelId = PushNotificationHelper.getChannelId();
                Notification.Builder b = new Notification.Builder(context, channelId);
                b.setSmallIcon(msgIcon);
                b.setWhen(when);
                b.setPriority(Notification.PRIORITY_DEFAULT);
                b.setDefaults(Notification.DEFAULT_ALL);
                b.setVisibility(Notification.VISIBILITY_PUBLIC);
                b.setOnlyAlertOnce(true);
                builder = b;
            } else {
                NotificationCompat.Builder b = new NotificationCompat.Builder(context);
                b.setSmallIcon(msgIcon);
                b.setWhen(when);
                b.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                b.setDefaults(NotificationCompat.DEFAULT_ALL);
                b.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                b.setOnlyAlertOnce(true);
                builder = b;
            }
        }

        /**
         * setSmallIcon.
         *
         * @param resId 通知的 icon.
         * @return CompatBuilder.
         */
        public CompatBuilder setSmallIcon(int resId) {
            if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setSmallIcon(resId);
            } else {
                ((Notification.Builder) builder).setSmallIcon(resId);
            }

            return this;
        }

        /**
         * setTitle.
         *
         * @param title Title of Notification.
         * @return Builder.
         */
        public CompatBuilder setTitle(CharSequence title) {
            if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setContentTitle(title);
            } else {
                ((Notification.Builder) builder).setContentTitle(title);
            }

            return this;
        }

        /**
         * setContent.
         *
         * @param text Content of Notification.
         * @return Builder.
         */
        public CompatBuilder setContent(CharSequence text) {
            if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setContentText(text);
            } else {
                ((Notification.Builder) builder).setContentText(text);
            }
            return this;
        }

        /**
         * setTicker.
         *
         * @param text Ticker of Notification.
         * @return Builder.
         */
        public CompatBuilder setTicker(CharSequence text) {
            if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setTicker(text);
            } else {
                ((Notification.Builder) builder).setTicker(text);
            }
            return this;
        }

        /**
         * setContentIntent.
         *
         * @param intent PendingIntent {@link PendingIntent}.
         * @return Builder.
         */
        public CompatBuilder setContentIntent(PendingIntent intent) {
            if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setContentIntent(intent);
            } else {
                ((Notification.Builder) builder).setContentIntent(intent);
            }
            return this;
        }

        /**
         * setAutoCancel.
         *
         * @param autoCancel AutoCancel.
         * @return Builder.
         */
        public CompatBuilder setAutoCancel(boolean autoCancel) {
            if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setAutoCancel(autoCancel);
            } else {
                ((Notification.Builder) builder).setAutoCancel(autoCancel);
            }
            return this;
        }

        /**
         * setCustomContent.
         *
         * @param remoteViews remoteViews.
         * @return Builder.
         */
        public CompatBuilder setCustomContent(RemoteViews remoteViews) {
            if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setCustomContentView(remoteViews);
            } else {
                ((Notification.Builder) builder).setCustomContentView(remoteViews);
            }
            return this;
        }

        /**
         * setGroupSummary.
         *
         * @param isGroupSummary isGroupSummary.
         * @return Builder.
         */
        public CompatBuilder setGroupSummary(boolean isGroupSummary) {
            if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setGroupSummary(isGroupSummary);
            } else {
                ((Notification.Builder) builder).setGroupSummary(isGroupSummary);
            }
            return this;
        }

        /**
         * setGroup.
         *
         * @param groupKey group.
         * @return Builder.
         */
        public CompatBuilder setGroup(String groupKey) {
            if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setGroup(groupKey);
            } else {
                ((Notification.Builder) builder).setGroup(groupKey);
            }
            return this;
        }

        /**
         * setPriority.
         *
         * @param priority Priority.
         * @return Builder.
         */
        public CompatBuilder setPriority(int priority) {
            if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setPriority(priority);
            } else {
                ((Notification.Builder) builder).setPriority(priority);
            }
            return this;
        }

        /**
         * setVisibility.
         *
         * @param visibility Visibility {@link Notification#VISIBILITY_PRIVATE}.
         * @return Builder.
         */
        public CompatBuilder setVisibility(int visibility) {
            if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setVisibility(visibility);
            } else {
                ((Notification.Builder) builder).setVisibility(visibility);
            }
            return this;
        }

        /**
         * setLargeIcon.
         *
         * @param largeIcon large icon.
         * @return Builder.
         */
        public CompatBuilder setLargeIcon(Bitmap largeIcon) {
            if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setLargeIcon(largeIcon);
            } else {
                ((Notification.Builder) builder).setLargeIcon(largeIcon);
            }
            return this;
        }

        /**
         * get a base Notification.
         *
         * @return Notification.
         */
        public Notification build() {
            if (builder instanceof NotificationCompat.Builder) {
                return ((NotificationCompat.Builder) builder).build();
            } else {
                return ((Notification.Builder) builder).build();
            }
        }
    }
}
