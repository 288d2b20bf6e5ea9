/*
 * A push work service that turns an enqueued intent's extras into a PushMessage and shows a
 * notification for it. FanlePushMessageReceiver builds the bundle and calls start, which enqueues
 * work with request code 10004 and a fixed action. onHandleWork then copies each known key that is
 * present into the message and defaults the priority. Finally it passes the message to
 * PushNotificationHelper.showNotificationEntry.
 */
package com.baidu.drama.app.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.baidu.drama.app.push.config.PushMessage;

public class FanleNewStylePushService extends BasePushIntentService {

    public FanleNewStylePushService() {
        super("FanleNewStylePushService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        parseExtras(intent);
    }

    /**
     * parse extras data.
     */
    private void parseExtras(Intent intent) {
        // A null intent, or one without extras, shows nothing.
        if (intent == null) {
            return;
        }

        intent.getAction();
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return;
        }

        PushMessage pushMessage = new PushMessage();

        // Each field is set only when its key exists, so absent keys leave the PushMessage default
        // in place. Both "icon" and "notiIcon" write iconUrl; "notiIcon" is checked later, so it
        // wins when both are present.
        if (bundle.containsKey("type")) {
            pushMessage.mType = bundle.getString("type");
        }

        if (bundle.containsKey("name")) {
            pushMessage.mName = bundle.getString("name");
        }

        if (bundle.containsKey("icon")) {
            pushMessage.iconUrl = bundle.getString("icon");
        }

        if (bundle.containsKey("url")) {
            pushMessage.mUrl = bundle.getString("url");
        }

        if (bundle.containsKey("packageName")) {
            pushMessage.mPkgName = bundle.getString("packageName");
        }

        if (bundle.containsKey("notiTitle")) {
            pushMessage.title = bundle.getString("notiTitle");
        }

        if (bundle.containsKey("notiMessage")) {
            pushMessage.content = bundle.getString("notiMessage");
        }

        if (bundle.containsKey("notiIcon")) {
            pushMessage.iconUrl = bundle.getString("notiIcon");
        }

        if (bundle.containsKey("notiBg")) {
            pushMessage.notiBg = bundle.getString("notiBg");
        }

        if (bundle.containsKey("push_id")) {
            pushMessage.pushId = bundle.getString("push_id");
        }

        if (bundle.containsKey("vid")) {
            pushMessage.vid = bundle.getString("vid");
        }

        if (bundle.containsKey("notiStyle")) {
            // The containsKey check has already passed, so the default of 0 applies only if the
            // stored value is not an int.
            pushMessage.style = bundle.getInt("notiStyle", 0);
        }

        if (bundle.containsKey("notiSound")) {
            pushMessage.notiSound = bundle.getString("notiSound");
        }

        // Read without a containsKey check. A missing key yields PRIORITY_HIGH (1), matching the
        // default the receiver uses.
        pushMessage.priority = bundle.getInt("notiPriority", NotificationCompat.PRIORITY_HIGH);
        // showNotificationEntry uses the hash of pushMessage.pushId as the notification id, so the
        // bundle needs a "push_id" entry.
        PushNotificationHelper.showNotificationEntry(FanleNewStylePushService.this, pushMessage);
        if (!"noti_style".equals(pushMessage.mType)) {
            return;
        }
    }

    /**
     * The context parameter is not passed on. BasePushIntentService.startService uses the
     * application context, request code 10004 and the fixed action.
     */
    public static void start(Context context, Bundle bundle) {
        startService(10004, FanleNewStylePushService.class, "com.baidu.drama.newstyle.show", bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
