/*
 * Turns message-page interactions into log events through LogEventBuilder, each built from the
 * caller's PageInfoProvider and sent under an id string. Item clicks and displays carry the area
 * as the value and the item type in extra params, while author and follow clicks carry fixed
 * values. Every method returns without logging when the provider is null.
 */
package com.baidu.drama.app.news.log;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import common.log.LogParams;

/**
 * Message page log events.
 */

public class NewsLogger {

    /**
     * Logs a click on a message item.
     */
    public static void logClickEvent(PageInfoProvider provider, String area, String itemType) {
        if (provider == null) {
            return;
        }
        LogEventBuilder.create(provider)
                .asClick()
                .withValue(area)
                .withExtra(new LogParams().withItemType(itemType))
                .send("1207");
    }

    /**
     * Logs the display of a message item.
     */
    public static void logExposeEvent(PageInfoProvider provider, String area, String itemType) {
        if (provider == null) {
            return;
        }
        // Same id and payload as logClickEvent; only asDisplay tells an exposure apart from a
        // click.
        LogEventBuilder.create(provider)
                .asDisplay()
                .withValue(area)
                .withExtra(new LogParams().withItemType(itemType))
                .send("1207");
    }

    public static void logAuthorClick(PageInfoProvider provider) {
        if (provider == null) {
            return;
        }
        LogEventBuilder.create(provider)
                .asClick()
                .withValue("author").send("1207");
    }

    public static void logFollowClick(PageInfoProvider provider) {
        if (provider == null) {
            return;
        }
        // Unlike the other three events, follow clicks go out under "1193" rather than "1207".
        LogEventBuilder.create(provider)
                .asClick()
                .withValue("follow").send("1193");
    }
}
