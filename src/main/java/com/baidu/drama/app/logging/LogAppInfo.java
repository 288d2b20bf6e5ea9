/*
 * Reports a fixed application name to the log-upload module through AppNameProvider.
 */
package com.baidu.drama.app.logging;

import com.baidu.searchbox.logsystem.basic.upload.identity.AppNameProvider;

public class LogAppInfo implements AppNameProvider {
    @Override
    public String getAppName() {
        return "fanle";
    }
}
