/*
 * Sends search-page analytics events through LogEventBuilder, each method building one click,
 * display or read event from the page info and sending it under a fixed event id. Every method
 * returns without sending when pageInfo is null. The only shared state is the last reported query,
 * which reportQuery uses to drop an immediate repeat.
 */
package com.baidu.drama.app.search.report;

import android.text.TextUtils;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.popular.ubc.ReportType;

import common.log.LogParams;

public class SearchReport {

    /**
     * Last query sent by reportQuery; null or empty means the next query is always reported.
     */
    private static String mQuery;

    /**
     * Entrance clicks go under event id 1546, like search queries, while the history and clear
     * actions use 1207.
     */
    public static void reportEntrance(PageInfoProvider pageInfo) {
        if (pageInfo == null) {
            return;
        }
        LogEventBuilder.create(pageInfo)
                .asClick()
                .withValue("search_entrance")
                .send("1546");
    }

    public static void reportRemove(PageInfoProvider pageInfo) {
        if (pageInfo == null) {
            return;
        }
        LogEventBuilder.create(pageInfo)
                .asClick()
                .withValue("search_remove")
                .send("1207");
    }

    public static void reportHistoryClick(PageInfoProvider pageInfo, String query) {
        if (pageInfo == null) {
            return;
        }
        LogEventBuilder.create(pageInfo)
                .asClick()
                .withValue("search_history")
                .withExtra(LogParams.create().withQuery(query))
                .send("1207");
    }

    public static void reportHistoryDelete(PageInfoProvider pageInfo, String query) {
        if (pageInfo == null) {
            return;
        }
        LogEventBuilder.create(pageInfo)
                .asClick()
                .withValue("history_delete")
                .withExtra(LogParams.create().withQuery(query))
                .send("1207");
    }

    public static void reportClearConfirm(PageInfoProvider pageInfo) {
        if (pageInfo == null) {
            return;
        }
        LogEventBuilder.create(pageInfo)
                .asClick()
                .withValue("confirm_clear")
                .send("1207");
    }


    /**
     * A display rather than click event for a history entry, with the same value and extra as
     * reportHistoryClick.
     */
    public static void reportHistoryExpose(PageInfoProvider pageInfo, String query) {
        if (pageInfo == null) {
            return;
        }
        LogEventBuilder.create(pageInfo)
                .asDisplay()
                .withValue("search_history")
                .withExtra(LogParams.create().withQuery(query))
                .send("1207");
    }


    public static void reportQuery(PageInfoProvider pageInfo, String query, String itemType) {
        if (pageInfo == null) {
            return;
        }
        boolean same;
        // Trace: reporting "a" with nothing stored keeps "a" and sends; a second "a" is skipped
        // and clears the stored query, so a third "a" is sent again.
        if (TextUtils.isEmpty(mQuery)) {
            same = false;
            mQuery = query;
        } else if (mQuery.equals(query)) {  //如果本次查询和上次查询的词相同，则不上报
            same = true;
            mQuery = null;
        } else {
            same = false;
        }

        if (!same) {
            // Sent under 1546 with both the query and the caller's item type.
            LogEventBuilder.create(pageInfo)
                    .asClick()
                    .withValue("search_query")
                    .withExtra(LogParams.create().withQuery(query).withItemType(itemType))
                    .send("1546");
        }
    }


    public static void reportDramaClick(PageInfoProvider pageInfo, int pos, DramaDetail drama, String loc, String style) {
        if (pageInfo == null) {
            return;
        }
        // Empty-string defaults let a null drama still produce an event, with blank item and mv
        // ids and logext.
        String dramaId = "";
        String logext = "";
        if (drama != null) {
            dramaId = drama.getDramaId();
            logext = drama.getLogExt();
        }
        // Both item id and mv id carry the drama id; the gr ext field is a nested JSON string
        // holding logext and a fixed "drama" item type.
        LogEventBuilder.create(pageInfo)
                .asRead()
                .withExtra(LogParams.create()
                        .withActionId("clk")
                        .withPos(String.valueOf(pos))
                        .withItemId(dramaId)
                        .withLoc(loc)
                        .withStyle(style)
                        .withMvId(dramaId)
                        .withGrExt(LogParams.create().withLogext(logext).withItemType("drama").toJson())
                        .withItemType(ReportType.REPORT_TYPE_DRAMA.toStringValue()))
                .send("1500");
    }

    public static void reportFollow(PageInfoProvider pageInfo, int type,
                                    String dramaId, String loc, String style, String query) {
        if (pageInfo == null) {
            return;
        }
        // type 1 sends a follow-cancel event under id 1192; any other value sends a follow event
        // under 1190, both with the page's subpage.
        if (type == 1) {
            LogEventBuilder.create(pageInfo)
                    .asClick()
                    .withValue("drama_follow_cancel")
                    .withExtra(LogParams.create()
                            .withDramaId(dramaId)
                            .withLoc(loc)
                            .withStyle(style)
                            .withQuery(query)
                            .withSubpage(pageInfo.getSubpage()))
                    .send("1192");
        } else {
            LogEventBuilder.create(pageInfo)
                    .asClick()
                    .withValue("drama_follow")
                    .withExtra(LogParams.create()
                            .withDramaId(dramaId)
                            .withLoc(loc)
                            .withStyle(style)
                            .withQuery(query)
                            .withSubpage(pageInfo.getSubpage()))
                    .send("1190");
        }
    }
}
