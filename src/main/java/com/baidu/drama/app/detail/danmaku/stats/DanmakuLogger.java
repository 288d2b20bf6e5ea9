/*
 * Static helpers that record danmaku click and display events through LogEventBuilder, each
 * tagging the event with video, drama and episode ids plus a role, color or barrage id where
 * relevant. Every method returns without logging when the PageInfoProvider is null. All methods
 * except logCustomEvent send under the fixed code "1207"; logCustomEvent takes the code from the
 * caller.
 */
package com.baidu.drama.app.detail.danmaku.stats;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;

import common.log.LogParams;

public class DanmakuLogger {

    public static void logClick(PageInfoProvider provider, String typeName, String vid, String dramaId, String episodeId, String roleId) {
        if (provider == null) {
            return;
        }

        // The caller's typeName becomes the event value, and the role id goes into the extras.
        LogEventBuilder.create(provider)
                .asClick()
                .withExtra(LogParams.create().withVid(vid).withDramaId(dramaId).withEpisodeId(episodeId).withRoleId(roleId))
                .withValue(typeName)
                .send("1207");
    }

    /**
     * Display counterpart of logClick, with identical parameters and event code.
     */
    public static void logShow(PageInfoProvider provider, String typeName, String vid, String dramaId, String episodeId, String roleId) {
        if (provider == null) {
            return;
        }

        LogEventBuilder.create(provider)
                .asDisplay()
                .withExtra(LogParams.create().withVid(vid).withDramaId(dramaId).withEpisodeId(episodeId).withRoleId(roleId))
                .withValue(typeName)
                .send("1207");
    }

    /**
     * The value is fixed to "barrage_color_icon", so only the action type separates this from
     * logColorIconShow.
     */
    public static void logColorIconClick(PageInfoProvider provider, String vid, String dramaId, String episodeId) {
        if (provider == null) {
            return;
        }

        LogEventBuilder.create(provider)
                .asClick()
                .withExtra(LogParams.create().withVid(vid).withDramaId(dramaId).withEpisodeId(episodeId))
                .withValue("barrage_color_icon")
                .send("1207");
    }
    public static void logColorIconShow(PageInfoProvider provider, String vid, String dramaId, String episodeId) {
        if (provider == null) {
            return;
        }

        LogEventBuilder.create(provider)
                .asDisplay()
                .withExtra(LogParams.create().withVid(vid).withDramaId(dramaId).withEpisodeId(episodeId))
                .withValue("barrage_color_icon")
                .send("1207");
    }

    /**
     * Records which color was tapped, by name, under the fixed value "barrage_color".
     */
    public static void logColorClick(PageInfoProvider provider, String vid, String dramaId, String episodeId, String colorName) {
        if (provider == null) {
            return;
        }

        LogEventBuilder.create(provider)
                .asClick()
                .withExtra(LogParams.create().withVid(vid).withDramaId(dramaId).withEpisodeId(episodeId).withColorName(colorName))
                .withValue("barrage_color")
                .send("1207");
    }

    /**
     * Always logged as a click whatever eventCode is given; unlike the other methods, it attaches
     * color, role and barrage ids in one call.
     */
    public static void logCustomEvent(PageInfoProvider provider, String typeName, String vid, String dramaId, String episodeId,
                                      String colorId, String roleId, String barrageId, String eventCode) {
        if (provider == null) {
            return;
        }

        LogEventBuilder.create(provider)
                .asClick()
                .withExtra(LogParams.create().withVid(vid).withDramaId(dramaId).withEpisodeId(episodeId)
                        .withColorId(colorId).withRoleId(roleId).withBarrageId(barrageId))
                .withValue(typeName)
                .send(eventCode);
    }
}
