/*
 * Receives callbacks from the push SDK. On bind, it logs the result and stores the bind type and
 * channel id, then passes the error code to PushScheduler. Pass-through messages are parsed as
 * JSON. Only a message with a "values" object and type "noti_style" is copied into a Bundle and
 * forwarded to FanleNewStylePushService, which shows it. Notification arrivals are recorded
 * through NotificationRecorder and logged, clicks are only logged, and the tag and unbind
 * callbacks do nothing.
 */
package com.baidu.drama.app.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.drama.app.notification.NotificationRecorder;
import com.baidu.drama.app.push.network.PushScheduler;
import com.baidu.hao123.framework.utils.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import common.task.PrefCache;
import common.utils.PrefUtils;

/**
 * 推送消息接收器.
 * 
 */
public class FanlePushMessageReceiver extends PushMessageReceiver {

    /**
     * Serves both as the log tag and as the first argument of PrefUtils.putInt in onBind.
     */
    private final String logTag = "FanlePushMessageReceiver";
    private final String bindTypeKey = "bindtype";

    /**
     * 绑定回调：记录绑定类型并保存channelId.
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
                       String channelId, String requestId) {
        LogUtils.info(logTag, "onBind errorCode=" + errorCode + " appid=" + appid
                + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId);
        // Stored whatever errorCode is. getBindType is queried again for the log line below.
        PrefUtils.putInt(logTag, bindTypeKey, PushManager.getBindType(context));

        LogUtils.info(logTag, "onBind bindType = " + PushManager.getBindType(context));
        // The channel id is saved under "push_channelid" even when binding reported an error, so a
        // failed bind can overwrite an earlier value.
        PrefCache.getInstanceWithContext(context).putString("push_channelid", channelId);
        // PushScheduler decides what to do from the error code; this receiver does not branch on
        // it.
        PushScheduler.getInstance().handleAction(context, errorCode);

    }

    /**
     * 消息透传
     * 
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        LogUtils.info(logTag, "透传消息 onMessage=\"" + message + "\" customContentString=" + customContentString);
        handleCustomMessage(context, message);
    }

    /**
     * 点击通知
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {
        LogUtils.info(logTag, "点击通知 notification=\"" + title + "\" description=" + description
                + "\" customContentString=" + customContentString);
    }


    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }


    /**
     * 接收通知
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description,
                                      String customContentString) {

        // Recorded with no Notification object because the SDK built and posted this notification
        // itself.
        NotificationRecorder.getInstance().record(context, null);

        LogUtils.info(logTag, "收到通知 notification=\"" + title + "\" description=" + description
                + "\" customContentString=" + customContentString);
    }

    /**
     * Every check must pass before a service starts: the message must be non-empty, valid JSON,
     * carry a "values" object, and have type "noti_style". For example,
     * {"type":"noti_style","values":{"notiTitle":"Hi"}} produces notiTitle "Hi". Every other
     * string becomes "" through optString, notiStyle becomes 0 and notiPriority becomes
     * PRIORITY_HIGH.
     */
    private void handleCustomMessage(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(message);
            String type = jsonObject.optString("type");

            JSONObject values = jsonObject.optJSONObject("values");
            // A missing or non-object "values" stops processing before the type is even compared.
            if (null == values) {
                return;
            }

            if (!"noti_style".equals(type)) {
                return;
            }

            Bundle bundle = new Bundle();
            String url = values.optString("url");
            bundle.putString("type", type);
            bundle.putString("url", url);
            bundle.putString("notiTitle", values.optString("notiTitle"));
            bundle.putString("notiMessage", values.optString("notiMessage"));
            bundle.putString("notiBg", values.optString("notiBg"));
            bundle.putString("push_id", values.optString("push_id"));
            bundle.putString("vid", values.optString("vid"));
            bundle.putString("notiIcon", values.optString("notiIcon"));
            bundle.putInt("notiStyle", values.optInt("notiStyle", 0));
            bundle.putString("notiSound", values.optString("notiSound"));
            bundle.putString("playnum", values.optString("playnum"));
            bundle.putString("commentnum", values.optString("commentnum"));
            // The default matches the one in FanleNewStylePushService.parseExtras, so the two stay
            // consistent when the key is absent.
            bundle.putInt("notiPriority", values.optInt("notiPriority", NotificationCompat.PRIORITY_HIGH));


            FanleNewStylePushService.start(context, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {

    }
}
