// Stand-in for the Xray APM SDK (crash and performance reporting). It keeps the settings it is
// given and reports nothing.
package com.baidu.xray.agent;

import android.content.Context;

public final class XraySDK {

    private static volatile String userId;
    private static volatile boolean crashProtect = true;
    private static volatile boolean started;

    private XraySDK() {
    }

    public static void setUserId(String uid) {
        userId = uid;
    }

    public static void disableCrashProtect() {
        crashProtect = false;
    }

    public static Builder withApplicationToken(String token) {
        return new Builder(token);
    }

    /** The settings of one start. */
    public static final class Builder {
        private final String token;
        private int logcatLevel;
        private String cuid;

        Builder(String token) {
            this.token = token;
        }

        public Builder setLogcatLevel(int level) {
            this.logcatLevel = level;
            return this;
        }

        public Builder setCuid(String cuid) {
            this.cuid = cuid;
            return this;
        }

        public void start(Context context) {
            started = true;
        }
    }
}
