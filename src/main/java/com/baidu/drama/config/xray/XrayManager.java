/*
 * Starts the SDK for the application only when the sampled switch is on, passing the user id and
 * the common cuid. It disables crash protection unless the stored switch enables it.
 */
package com.baidu.drama.config.xray;

import android.app.Application;

import com.baidu.drama.app.login.UserEntity;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.xray.agent.XraySDK;

import common.network.CommonParams;

public class XrayManager {
    public static void start(Application application) {
        try {
            if (XrayConfig.isXrayEnabled()) {
                XraySDK.setUserId(UserEntity.get().uid);
                if (!XrayConfig.isCrashProtectEnabled()) {
                    // Called before start() so that the setting is already in place when the SDK
                    // starts.
                    XraySDK.disableCrashProtect();
                }
                XraySDK.withApplicationToken("YOUR_XRAY_APP_TOKEN")
                        .setLogcatLevel(5)
                        .setCuid(CommonParams.getCuid())
                        .start(application);
            }
        } catch (Exception e) {
            // Any exception is logged, and startup continues without the SDK.
            LogUtils.info("HxrayManager", e.toString());
        }
    }
}
