// Stand-in for the Baidu user-feedback SDK, whose FAQ and feedback screens are not here: the
// intent it hands out lets the user send the feedback through any app that sends text, with the
// user and device ids it was given.
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;

public final class UfoSDK {
    private static volatile String userName = "";
    private static volatile String userId = "";
    private static volatile String cuid = "";

    private UfoSDK() {
    }

    public static void init(Context context) {
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setBaiduCuid(String baiduCuid) {
        cuid = baiduCuid;
    }

    public static Intent getStartFaqIntent(Context context, int appId, int faqId) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Feedback " + appId)
                .putExtra(Intent.EXTRA_TEXT, "\n\nuser: " + userName + " (" + userId + ")\ndevice: " + cuid);
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
    }
}
