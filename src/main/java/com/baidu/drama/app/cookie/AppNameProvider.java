/*
 * Supplies the host context with a fixed application name string.
 */
package com.baidu.drama.app.cookie;

import com.baidu.hostcontext.app.AppNameContext;

public class AppNameProvider implements AppNameContext {
    @Override
    public String getAppName() {
        return "fanle";
    }
}
