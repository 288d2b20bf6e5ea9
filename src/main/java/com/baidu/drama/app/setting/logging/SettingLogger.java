/*
 * Sends one click event with the given value under event id 1207 for a page; a null page provider
 * sends nothing.
 */
package com.baidu.drama.app.setting.logging;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;

public class SettingLogger {

    public static void reportEvent(PageInfoProvider pip, String value) {
        if (pip == null) {
            return;
        }
        LogEventBuilder.create(pip).asClick().withValue(value).send("1207");
    }
}
