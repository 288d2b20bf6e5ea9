// Stand-in for the Baidu Mobile Statistics SDK (usage statistics upload). It keeps the settings it
// is given and collects and uploads nothing.
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {
    private static volatile String appKey;
    private static volatile String appChannel;
    private static volatile boolean debugOn;
    private static volatile boolean authorized;

    private StatService() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void setAppChannel(Context context, String channel, boolean withChannel) {
        appChannel = channel;
    }

    /** Whether the user agreed to the collection (the privacy consent). */
    public static void setAuthorizedState(Context context, boolean agreed) {
        authorized = agreed;
    }

    /** Would start tracing page views; nothing is collected here. */
    public static void autoTrace(Context context) {
    }
}
