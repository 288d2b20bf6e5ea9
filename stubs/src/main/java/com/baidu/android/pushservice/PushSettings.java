// Stand-in for the Baidu push SDK's settings.
package com.baidu.android.pushservice;

public final class PushSettings {
    static volatile boolean debugMode;

    private PushSettings() {
    }

    public static void enableDebugMode(boolean enabled) {
        debugMode = enabled;
    }
}
