/*
 * Sends analytics for update-feed events. Refresh logs are reduced to two types, pull-up or whole
 * refresh, and sent as click events. End-recommend exposures go to the page's display reporter
 * with page context attached.
 */
package com.baidu.drama.app.dramaupdate;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.feed.framework.RefreshState;
import com.baidu.drama.app.popular.feedcache.GrLocalType;
import com.baidu.drama.app.popular.ubc.DisplayReporter;

import common.log.LogParams;

import java.util.HashMap;

public class UpdateLogger {

    public static void logRefresh(RefreshState state, PageInfoProvider pageInfoProvider) {
        if (pageInfoProvider == null) {
            return;
        }
        // Only PULL_UP keeps its own type; any other state, null included, is logged as
        // REFRESH_WHOLE.
        if (RefreshState.PULL_UP == state) {
            sendRefreshLog(pageInfoProvider, state.toStringValue());
        } else {
            sendRefreshLog(pageInfoProvider, RefreshState.REFRESH_WHOLE.toStringValue());
        }
    }

    private static void sendRefreshLog(PageInfoProvider pageInfoProvider, String type) {
        LogEventBuilder.create(pageInfoProvider)
                .asClick()
                .withValue("feed_refresh")
                .withExtra(LogParams.create().withItemType(type))
                .send("1545");
    }

    public static void logEndRecommendExposure(PageInfoProvider provider, DramaDetail detail, int pos, String entranceInfo) {
        // Any exception, such as one from a null provider, is printed and swallowed rather than
        // passed to the caller.
        try {
            final HashMap<String, Object> extraMap = new HashMap<>();
            extraMap.put("subpage", provider.getSubpage());
            extraMap.put("prepage", provider.getPrepage());
            extraMap.put("presubpage", provider.getPresubpage());
            extraMap.put("loc", entranceInfo);

            // The reporter is picked by the provider's page and subpage, and the drama is tagged
            // with the end-recommend location.
            DisplayReporter.getReportByPage(provider.getPage(), provider.getSubpage(), true).addDramaReport(
                    detail, pos, extraMap, GrLocalType.END_RECOMMEND_LOC);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
