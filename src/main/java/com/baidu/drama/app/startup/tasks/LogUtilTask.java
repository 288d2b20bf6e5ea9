/*
 * Startup task logutil: checks debuggability for UbcLog, then initialises LogUtils from the app
 * feature config, keeping the base priority.
 */
package com.baidu.drama.app.startup.tasks;

import com.baidu.drama.Application;
import com.baidu.hao123.framework.utils.LogUtils;

import common.log.UbcLog;

public class LogUtilTask extends com.baidu.drama.app.startup.StartupTask {

    @Override
    public void execute() {
        UbcLog.checkDebuggable(Application.getInstance());
        LogUtils.init(Application.getInstance().getFeatureConfig());
    }

    @Override
    public String getName() {
        return "logutil";
    }
}
