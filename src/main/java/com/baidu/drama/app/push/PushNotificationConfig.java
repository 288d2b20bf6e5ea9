/*
 * Collects notification settings through chained setters; show then loads the icon image and posts
 * a LongViewNotification. The load is started on the main thread through DraweeImageLoader. On
 * success the callback receives the bitmap. On failure, an empty URL or a null context it receives
 * null, and the notification is still posted without the image. showNotification builds the
 * notification, posts it under notificationId and records it, dropping any exception raised on the
 * way.
 */
package com.baidu.drama.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.drama.app.notification.NotificationRecorder;
import com.baidu.drama.app.push.callback.ResultCallback;
import com.baidu.drama.app.push.notification.LongViewNotification;
import com.baidu.drama.app.push.notification.NotificationBase;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.mv.drama.R;

/**
 * 通知的配置与显示.
 *
 */
public class PushNotificationConfig {

    protected String tag;

    protected CharSequence title;

    protected CharSequence content;

    protected String iconUrl;

    protected String backgroundUrl;

    protected String sound;

    /**
     * Passed to LongViewNotification as the resource icon; no setter changes it.
     */
    protected int iconRes = R.drawable.app_icon;

    protected String url;

    /**
     * Defaults to 0. Posting again with an id that is already shown replaces the earlier
     * notification rather than adding another.
     */
    protected int notificationId;

    /**
     * Defaults to PRIORITY_HIGH (1) unless setPriority is called.
     */
    protected int mPriority = Notification.PRIORITY_HIGH;

    public PushNotificationConfig setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public PushNotificationConfig setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public PushNotificationConfig setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public PushNotificationConfig setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public PushNotificationConfig setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public PushNotificationConfig setBackgroundUrl(String url) {
        this.backgroundUrl = url;
        return this;
    }

    public PushNotificationConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public PushNotificationConfig setSound(String sound) {
        this.sound = sound;
        return this;
    }

    public PushNotificationConfig setPriority(int priority) {
        this.mPriority = priority;
        return this;
    }

    /**
     * With a null context or empty res, the callback is called at once on the caller's thread with
     * null. Otherwise it is called later, from the loader's success or failure callback.
     */
    private void loadBitmap(final Context context, final String res, BitmapCallback callback) {
        if ((context != null) && (!TextUtils.isEmpty(res))) {
            // Posting to the main looper makes the load start on the main thread whatever thread
            // called show.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DraweeImageLoader.with(context).load(res)
                            .fetchBitmap(new ResultCallback<Bitmap>() {
                                @Override
                                public void onSuccess(Uri uri, Bitmap bitmap) {
                                    if (callback != null) {
                                        callback.onLoaded(bitmap);
                                    }
                                }

                                @Override
                                public void onFailure(Uri uri, Throwable throwable) {
                                    if (callback != null) {
                                        callback.onLoaded(null);
                                    }
                                }
                            });
                }
            });
        } else {
            if (callback != null) {
                callback.onLoaded(null);
            }
        }

    }

    /**
     * An exception from building, from getSystemService or from notify is caught, so a failed
     * notification is neither shown nor recorded. Recording happens only after a successful
     * notify.
     */
    private void showNotification(Context context, NotificationBase notification) {
        try {
            Notification tmpNotification = notification.buildNotification();
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notificationId, tmpNotification);
            NotificationRecorder.getInstance()
                    .record(context, tmpNotification);
        } catch (Throwable e) {

        }
    }

    /**
     * 显示消息栏.
     * 
     * @param context context.
     * @param type 通知样式.
     */
    public void show(final Context context, int type) {

        if (type != 8) {
            loadBitmap(context, iconUrl, new BitmapCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    LongViewNotification notification = new LongViewNotification(context,
                            iconRes, title, content, bitmap,
                            url, sound, mPriority, true, tag);
                    showNotification(context, notification);

                }
            });
        } else {
            loadBitmap(context, iconUrl, new BitmapCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    LongViewNotification notification = new LongViewNotification(context,
                            iconRes, title, content, bitmap,
                            url, sound, mPriority, true, tag);
                    showNotification(context, notification);

                }
            });
        }

    }

    /**
     * The bitmap is null when loading failed or was skipped.
     */
    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }
}
