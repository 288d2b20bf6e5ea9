/*
 * Shared base for push notifications: it stores the values passed in, builds the tap intent and
 * picks either a custom-layout or a standard notification. buildNotification calls
 * checkCustomSupported, which may clear customSupported for some devices or when PushDialogChecker
 * rejects the subclass layout. On the custom path it loads the title and description colors first,
 * because subclasses read them while building the remote views. Subclasses supply the layout id
 * and both build methods.
 */
package com.baidu.drama.app.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.baidu.drama.app.push.callback.PushDialogChecker;

public abstract class NotificationBase {
    protected Context mContext;
    protected int iconRes;
    protected CharSequence title;
    protected CharSequence content;
    protected Bitmap largeIcon;
    protected Bitmap expandedIcon;
    protected String url;
    protected String extraUrl;
    protected boolean customSupported;
    protected int mPriority;
    protected int titleColor;
    protected int descColor;
    protected String channelId;

    public NotificationBase(Context context,
                            int iconRes,
                            CharSequence title,
                            CharSequence content,
                            Bitmap largeIcon,
                            String url,
                            String extraUrl,
                            int priority,
                            boolean customSupported,
                            String channelId
    ) {
        this.mContext = context;
        this.iconRes = iconRes;
        this.title = title;
        this.content = content;
        this.largeIcon = largeIcon;
        expandedIcon = null;
        this.url = url;
        this.extraUrl = extraUrl;
        this.customSupported = customSupported;
        this.mPriority = priority;
        this.channelId = channelId;
    }

    public PendingIntent createContentIntent() {
        // The tap opens url with ACTION_VIEW. With request code 0 and no flags, Android returns
        // the existing PendingIntent for an equal intent, so notifications with the same URL share
        // one.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return PendingIntent.getActivity(mContext, 0, intent, 0);
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    protected String getGroupName() {
        // Every notification built by these classes uses this fixed group key, so they bundle
        // together.
        return "fanle";
    }

    protected abstract int getLayoutId();

    /**
     * 检查定制rom
     */
    protected boolean checkCustomSupported() {
        // Two device makers, matched case-insensitively by manufacturer or brand, always get the
        // standard notification.
        if (Build.MANUFACTURER.toLowerCase().contains("oppo")
                || Build.BRAND.toLowerCase().contains("oppo")) {
            customSupported = false;
        }
        if (Build.MANUFACTURER.toLowerCase().contains("smartisan") || Build.BRAND.toLowerCase().contains("smartisan")) {
            customSupported = false;
        }

        // The checker is consulted only while the flag is still set and a layout exists; a layout
        // id of 0 keeps the flag as it is. The result is stored in the field, so later calls
        // cannot turn it back on.
        if (customSupported && getLayoutId() != 0) {
            customSupported = PushDialogChecker.checkLayoutSupported(getLayoutId());
        }
        return customSupported;
    }

    protected boolean isVivo() {
        if (Build.MANUFACTURER.toLowerCase().contains("vivo") || Build.BRAND.toLowerCase().contains("vivo")) {
            return true;
        }
        return false;
    }

    /**
     * 创建notification
     */
    public Notification buildNotification() {
        Notification.Builder builder = new Notification.Builder(mContext);
        // Colors must be loaded before buildCustomNotification, since createRemoteViews applies
        // them only when non-zero.
        if (checkCustomSupported()) {
            titleColor = PushDialogChecker.getTitleColor();
            descColor = PushDialogChecker.getDescColor();
            return buildCustomNotification();
        } else {
            builder.setLargeIcon(largeIcon);
            builder.setContentTitle(title);
            builder.setContentText(content);
            return buildSimpleNotification();
        }
    }

    /**
     * 创建标准notification
     */
    public abstract Notification buildSimpleNotification();

    /**
     * 创建自定义布局notification
     */
    public abstract Notification buildCustomNotification();
}
