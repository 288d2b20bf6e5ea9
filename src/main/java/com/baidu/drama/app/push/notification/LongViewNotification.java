/*
 * Builds a push notification in one of two forms on top of NotificationBase. The standard form
 * carries title, text and large icon; the custom form puts its text and icon in RemoteViews from
 * notification_logo_long_view. Both open the base's content intent when tapped, cancel on tap and
 * join the base's group. They act as group summary only when isVivo() matches the device.
 * NotificationBase.buildNotification chooses which builder runs and first sets the text colors
 * that createRemoteViews reads.
 */
package com.baidu.drama.app.push.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.drama.app.push.PushNotificationCompat;
import com.baidu.mv.drama.R;

public class LongViewNotification extends NotificationBase {

    public LongViewNotification(Context context, int iconRes, CharSequence title, CharSequence content,
                                Bitmap largeIcon, String url, String extraUrl, int priority, boolean customSupported,
                                String channelId) {
        super(context, iconRes, title, content, largeIcon, url, extraUrl, priority, customSupported, channelId);
    }

    @Override
    public Notification buildSimpleNotification() {
        PushNotificationCompat.CompatBuilder builder = new PushNotificationCompat.CompatBuilder(mContext);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setSmallIcon(iconRes);
        builder.setLargeIcon(largeIcon);
        builder.setTicker(title);
        builder.setTitle(title);
        builder.setContent(content);
        builder.setPriority(mPriority);
        builder.setContentIntent(createContentIntent());
        builder.setAutoCancel(true);
        builder.setGroup(getGroupName());
        builder.setGroupSummary(isVivo());

        return builder.build();
    }

    @Override
    public Notification buildCustomNotification() {
        PushNotificationCompat.CompatBuilder builder = new PushNotificationCompat.CompatBuilder(mContext);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setSmallIcon(iconRes);
        // The custom form sets no title or content on the builder; the user sees them only through
        // the remote views.
        builder.setCustomContent(createRemoteViews());

        builder.setTicker(title);

        builder.setPriority(mPriority);

        builder.setContentIntent(createContentIntent());
        builder.setAutoCancel(true);
        builder.setGroup(getGroupName());
        builder.setGroupSummary(isVivo());
        return builder.build();
    }

    protected RemoteViews createRemoteViews() {
        RemoteViews remoteCustomViews = new RemoteViews(getPackageName(),
                getLayoutId());
        // A color of 0 means none was loaded, since only the custom path fills the colors. The
        // layout's own color then stays.
        if (titleColor != 0) {
            remoteCustomViews.setTextColor(R.id.notifi_title_tv, titleColor);
        }

        if (descColor != 0) {
            remoteCustomViews.setTextColor(R.id.notifi_des_tv, descColor);
        }

        // With no title, the description may use two lines; an empty content does the same for the
        // title below. Example: an empty title with content "New episode" hides the title view and
        // lets the content wrap to two lines. If both are empty, both views are hidden.
        if (TextUtils.isEmpty(title)) {
            remoteCustomViews.setViewVisibility(R.id.notifi_title_tv, View.GONE);
            remoteCustomViews.setInt(R.id.notifi_des_tv, "setMaxLines", 2);
        } else {
            remoteCustomViews.setViewVisibility(R.id.notifi_title_tv, View.VISIBLE);
            remoteCustomViews.setTextViewText(R.id.notifi_title_tv,
                    title);
        }

        if (TextUtils.isEmpty(content)) {
            remoteCustomViews.setViewVisibility(R.id.notifi_des_tv, View.GONE);
            remoteCustomViews.setInt(R.id.notifi_title_tv, "setMaxLines", 2);
        } else {
            remoteCustomViews.setViewVisibility(R.id.notifi_des_tv, View.VISIBLE);
            remoteCustomViews.setTextViewText(R.id.notifi_des_tv,
                    content);
        }

        // Without a large icon, the small icon resource fills the image view instead.
        if (largeIcon != null) {
            remoteCustomViews.setImageViewBitmap(R.id.notifi_icon_iv, largeIcon);
        } else {
            remoteCustomViews.setImageViewResource(R.id.notifi_icon_iv, iconRes);
        }
        return remoteCustomViews;
    }

    @Override
    public int getLayoutId() {
        return R.layout.notification_logo_long_view;
    }
}
